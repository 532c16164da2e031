package com.selvovia.su.category;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvovia.su.R;

/**
 * Page 1 of MallFragment's pager. The code gives it no content, so it only shows its layout.
 */
public class MallSFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mall_s, container, false);
        return view;
    }
}

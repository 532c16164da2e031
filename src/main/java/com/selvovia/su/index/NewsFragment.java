/*
 * Supplies the news tab's view by inflating its layout and nothing else.
 */
package com.selvovia.su.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvovia.su.R;

/**
 * News tab (tab 1): shows its plain layout.
 */
public class NewsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager, which adds the returned
        // view to the container itself.
        View view = inflater.inflate(R.layout.news, container, false);
        return view;
    }
}

package com.selvovia.su.goods;

import android.os.Bundle;

import com.selvovia.su.MyActivity;
import com.selvovia.su.R;

/**
 * Customer-service screen opened from the goods details page; it only shows the waiter layout.
 */
public class WaiterActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiter);
    }
}

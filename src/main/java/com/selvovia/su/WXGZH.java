/*
 * Screen that only shows the wxgzh layout; it holds no logic of its own.
 */
package com.selvovia.su;

import android.os.Bundle;

public class WXGZH extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wxgzh);
    }
}

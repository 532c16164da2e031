/*
 * Shows the guestbook layout and adds no behavior of its own.
 */
package com.selvovia.su;

import android.os.Bundle;

public class GuestbookActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guestbook);
    }
}

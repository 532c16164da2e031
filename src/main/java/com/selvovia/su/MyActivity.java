package com.selvovia.su;

import android.app.Activity;
import android.view.View;

/**
 * Base of the app's plain screens. Layouts point their back button at onReturn with
 * android:onClick="onReturn".
 */
public class MyActivity extends Activity {

    /**
     * Closes the screen.
     */
    public void onReturn(View view) {
        finish();
    }
}

/*
 * Shows the information screen: onCreate inflates the information layout and init looks up the
 * name and gender text views, which this class does not fill; onStart only defers to the
 * superclass.
 */
package com.selvovia.su;

import android.os.Bundle;
import android.widget.TextView;

public class InformationActivity extends MyActivity {
    TextView if_gender_text,if_name_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        init();
    }


    private void init(){
        if_name_text = findViewById(R.id.if_name_text);
        if_gender_text = findViewById(R.id.if_gender_text);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



}

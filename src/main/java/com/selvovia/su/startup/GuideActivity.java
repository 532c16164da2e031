/*
 * Shows the guide layout, and its one button moves on to the main tab screen.
 */
package com.selvovia.su.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvovia.su.R;
import com.selvovia.su.index.FrameLayoutActivity;

/**
 * First-run guide shown once per version by StartupActivity; its button opens the main tabs.
 */
public class GuideActivity extends Activity {
    Button guide_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        guide_btn = (Button) findViewById(R.id.guide_btn);
        guide_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab screen is opened with no extras, so it starts with its default settings.
                Intent i = new Intent(GuideActivity.this, FrameLayoutActivity.class);
                startActivity(i);
                // finish removes the guide from the back stack, so pressing Back on the tab screen
                // does not return to it.
                finish();
            }
        });
    }
}

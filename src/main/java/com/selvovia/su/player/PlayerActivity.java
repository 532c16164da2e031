package com.selvovia.su.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.selvovia.su.R;

/**
 * Plays the video at the "url" extra, which HomeFragment takes from VideoXML.getUrl().
 */
public class PlayerActivity extends Activity {
    VideoView video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player);
        video = (VideoView) findViewById(R.id.player_video);
        video.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        video.start();
    }
}

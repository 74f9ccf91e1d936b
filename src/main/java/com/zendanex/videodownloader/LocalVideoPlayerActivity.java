/*
 * Builds its view in code: a full-screen VideoView with playback controls, which starts the file
 * from the intent at once.
 */
package com.zendanex.videodownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a local file (extra "path") with its name (extra "name") as title.
 */
public class LocalVideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("name"));
        VideoView video = new VideoView(this);
        setContentView(video);
        video.setMediaController(new MediaController(this));
        // The path is read on every creation, so recreating the activity, for example on rotation,
        // starts playback from the beginning.
        video.setVideoPath(getIntent().getStringExtra("path"));
        video.start();
    }
}

/*
 * Full-screen host for VideoFragment that passes the Intent's data URI to the fragment, or
 * finishes with RESULT_ERROR when there is none.
 */
package com.oblavan.utils.view;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.oblavan.utils.R;

/**
 * For running video in fullscreen
 */
public class VideoActivity extends AppCompatActivity {
    /**
     * Value 2 keeps this result apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    private static final int RESULT_ERROR = 2;
    private VideoFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fullscreen flag and no-title feature go before super.onCreate and setContentView, as
        // window features must be fixed before content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        videoFragment = (VideoFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentVideo);

        // Only on first creation; after recreation the retained fragment still holds its source.
        if(savedInstanceState == null) {
            Uri videoUri = getIntent().getData();
            if(videoUri != null) {
                videoFragment.setVideoSource(videoUri);
            } else {
                setResult(RESULT_ERROR);
                finish();
            }
        }


    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}

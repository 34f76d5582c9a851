/*
 * Shows a VideoView that fills a black full-screen window and starts it on the "tvBroadcastLink"
 * URI from the screen JSON. There are two failure routes: a playback error reported by the player,
 * and JSON without the link. Both go through streamError, which shows a long toast and closes the
 * activity.
 */
package com.miralio.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.miralio.preview.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the TV screen's stream ("tvBroadcastLink" of the screen JSON in the "jObj" extra) full
 * screen. A stream that can't be played is reported and the screen closes.
 */
public class aveFullScreenVideo extends AveActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Black behind the video, so the areas the video does not cover stay dark.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        setContentView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Set before the URI, so an error during preparation is already caught.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                streamError();
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own.
                return true;
            }
        });
        try {
            videoView.setVideoURI(Uri.parse(new JSONObject(getIntent().getStringExtra("jObj")).getString("tvBroadcastLink")));
            // VideoView prepares asynchronously; start() here records the request to play, and
            // playback begins once the video is prepared.
            videoView.start();
        } catch (JSONException e) {
            streamError();
        }
    }

    private void streamError() {
        // The long toast stays on screen after finish() closes the activity.
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_check_your_stream_link), Toast.LENGTH_LONG).show();
        finish();
    }
}

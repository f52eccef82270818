/*
 * Plays the tutorial video bundled in the app's raw resources with playback controls. The screen
 * closes itself when the video ends, when back is pressed, or when setting up playback throws.
 */
package com.renrito.colorcatch.gui.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrito.amefird.R;
import com.renrito.colorcatch.ColorcatchApplication;

/**
 * Shows a tutorial video for the app
 */
public class TutorialVideoActivity extends Activity {
    public void playTutorialVideo() {
        VideoView videoView = findViewById(R.id.videoView);

        Context appContext = ColorcatchApplication.getAppContext();
        Resources resources = appContext.getResources();
        Uri video = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(R.raw.tuto_video))
                .appendPath(resources.getResourceTypeName(R.raw.tuto_video))
                .appendPath(resources.getResourceEntryName(R.raw.tuto_video))
                .build();

        videoView.setVideoURI(video);
        videoView.setMediaController(new MediaController(this));
        // Closes the screen once playback completes.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted(TutorialVideoActivity.this);
            }
        });
        videoView.start();
        videoView.requestFocus();
    }

    public static void onVideoCompleted(TutorialVideoActivity tutorialVideoActivity) {
        tutorialVideoActivity.finishTutorial();
    }

    public final synchronized void finishTutorial() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity);

        try {
            playTutorialVideo();
        }catch(Exception e){
            // Any exception while setting up playback closes the screen instead of leaving an
            // empty player.
            finishTutorial();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}

/*
 * Opens the tutorial tab, taps its image and checks that TutorialVideoActivity is started, points
 * its VideoView at the bundled raw clip, starts playback at setup, and finishes only when the
 * completion listener fires.
 */
package com.renrito.colorcatch.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.renrito.amefird.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

/** Job 6: a tap in the tutorial tab plays the bundled clip, and the player closes when it ends. */
@RunWith(RobolectricTestRunner.class)
public class TutorialVideoTest {

    @Test
    public void tapPlaysTheClipUntilItEnds() {
        ColorcatchActivity main = Robolectric.buildActivity(ColorcatchActivity.class).setup().get();
        main.findViewById(R.id.tutorialTabButton).performClick();
        // Lets the tab's fragment transaction commit, so the tutorial image view exists before it
        // is clicked.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.videoTutoImageView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialVideoActivity.class.getName(), intent.getComponent().getClassName());

        TutorialVideoActivity tutorial = Robolectric.buildActivity(TutorialVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) tutorial.findViewById(R.id.videoView));
        assertEquals("android.resource://com.renrito.amefird/raw/tuto_video", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertFalse(tutorial.isFinishing());
        // The shadow never plays the clip, so the test calls the registered completion listener
        // directly, with a null player.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(tutorial.isFinishing());
    }
}

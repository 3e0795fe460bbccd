/*
 * Robolectric tests of VideoActivity and VideoFragment. The activity is launched with an
 * ACTION_VIEW intent, and playback, errors and back presses are driven by calling the VideoView
 * shadow's listeners and the dialogs directly.
 */
package com.oblavan.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.oblavan.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    /**
     * A file URI is enough: the shadow VideoView only records it and never reads it.
     */
    private static final Uri VIDEO = Uri.parse("file:///sdcard/clip.mp4");

    private VideoActivity open(Uri uri) {
        return Robolectric.buildActivity(VideoActivity.class,
                new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    @Test
    public void playsTheUriOnceItIsPreparedAndHidesTheWaitDialog() {
        VideoActivity activity = open(VIDEO);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof WaitDialog && wait.isShowing());
        // The wait dialog's spinner is tinted with the app's accent color.
        ProgressBar wheel = wait.findViewById(R.id.progressBar);
        assertEquals(activity.getResources().getColor(R.color.colorAccent),
                wheel.getIndeterminateTintList().getDefaultColor());

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(VIDEO.toString(), video.getVideoURIString());
        // Robolectric never prepares media, so the prepared listener is called by hand; it must
        // hide the wait dialog and start playback.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertFalse(wait.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void aMediaErrorShowsItsNameAndDismissingItFinishes() {
        VideoActivity activity = open(VIDEO);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        // The error's what is MEDIA_ERROR_UNKNOWN and its extra MEDIA_ERROR_IO; the listener
        // returns true, and the dialog's message names the extra's constant.
        assertTrue(video.getOnErrorListener().onError(new MediaPlayer(),
                MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("MEDIA_ERROR_IO",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        error.dismiss();
        // The activity finishes only once the dismissed dialog's handling has run on the main
        // looper.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileWaitingFinishes() {
        VideoActivity activity = open(VIDEO);
        // Back on the wait dialog, before any prepare, finishes the activity.
        ShadowDialog.getLatestDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFragmentAlsoPlaysWhenAddedToAContainer() {
        VideoActivity activity = open(VIDEO);
        VideoFragment fragment = new VideoFragment();
        // commitNow attaches the fragment at once, so its view exists when the source is set.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setVideoSource(VIDEO);
        assertEquals(VIDEO.toString(), shadowOf((VideoView) fragment.getView().findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void withNoUriItReturnsResult2AndFinishes() {
        VideoActivity activity = open(null);
        // An intent without data gives result code 2 and finishes, and no dialog stays showing.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Plays a video URI in a VideoView with media controls, showing a wait dialog until the player is
 * prepared. Preparing dismisses the dialog and starts playback; a player error shows an alert
 * naming the error, and closing that alert or cancelling the wait dialog finishes the host
 * activity. The instance is retained across configuration changes, and the view's layout params
 * follow the orientation on creation and on each change.
 */
package com.oblavan.utils.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.oblavan.utils.R;

/**
 * For running video in fullscreen
 */
public class VideoFragment extends Fragment {
    private View view;
    private VideoView videoView;
    private WaitDialog waitDialog;

    public VideoFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, container, false);
        videoView = view.findViewById(R.id.videoView);
        // The wait dialog can be cancelled by back but not by outside touches, and cancelling it
        // finishes the host activity.
        waitDialog = new WaitDialog(getActivity());
        waitDialog.setColor(getResources().getColor(R.color.colorAccent));
        waitDialog.setCancelable(true);
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

        MediaController mediaController = new MediaController(getContext());
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Fires once the URI given to setVideoSource is ready, so playback starts without
                // user action.
                waitDialog.dismiss();
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String errorText;
                // The what code is not shown; an extra value outside the five listed cases shows
                // as MEDIA_ERROR_UNKNOWN.
                switch (extra) {
                    case MediaPlayer.MEDIA_ERROR_IO:
                        errorText = "MEDIA_ERROR_IO";
                        break;

                    case MediaPlayer.MEDIA_ERROR_MALFORMED:
                        errorText = "MEDIA_ERROR_MALFORMED";
                        break;

                    case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                        errorText = "MEDIA_ERROR_TIMED_OUT";
                        break;

                    case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                        errorText = "MEDIA_ERROR_UNSUPPORTED";
                        break;

                    case MediaPlayer.MEDIA_ERROR_SYSTEM:
                        errorText = "MEDIA_ERROR_SYSTEM";
                        break;

                    default:
                        errorText = "MEDIA_ERROR_UNKNOWN";
                }

                new AlertDialog.Builder(getContext())
                        .setTitle("Error")
                        .setMessage(errorText)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                getActivity().finish();
                            }
                        })
                        .setCancelable(true)
                        .show();
                // Returning true marks the error handled, so VideoView skips its own error dialog
                // and the completion callback.
                return true;
            }
        });

        // Portrait fills the width and wraps the height, landscape fills the height and wraps the
        // width, so the video spans the screen's shorter side.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        return view;
    }

    /**
     * Called by the host activity; does nothing when the view has not been created yet, otherwise
     * shows the wait dialog, which onPrepared dismisses.
     */
    void setVideoSource(Uri uri) {
        if(videoView != null) {
            waitDialog.show();
            videoView.setVideoURI(uri);
        }
    }

    @Override
    public void onPause() {
        videoView.pause();
        super.onPause();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance lets VideoActivity skip setting the source again after recreation.
        setRetainInstance(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Same layout rule as in onCreateView, reapplied when the orientation changes.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            videoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}

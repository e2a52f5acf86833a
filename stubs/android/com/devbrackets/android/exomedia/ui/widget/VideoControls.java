/*
 * Stand-in for ExoMedia 4's video controls (not served): a layout with one play/pause button, which
 * asks the button listener Player gives it first and, unless that handled the tap, pauses or starts
 * the video. It tells the visibility listener when VideoView shows it.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

public class VideoControls extends RelativeLayout {
    private VideoControlsVisibilityListener visibilityListener;
    private VideoControlsButtonListener buttonListener;

    public VideoControls(Context context, final VideoView videoView) {
        super(context);
        ImageButton playPause = new ImageButton(context);
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonListener == null || !buttonListener.onPlayPauseClicked()) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
            }
        });
        addView(playPause);
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setButtonListener(VideoControlsButtonListener listener) {
        buttonListener = listener;
    }

    void show() {
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onControlsShown();
        }
    }
}

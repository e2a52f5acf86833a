/*
 * Stand-in for ExoMedia 4's video controls (not served): a plain, empty layout that keeps the
 * listeners Player gives it and tells the visibility listener when VideoView shows it.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

public class VideoControls extends RelativeLayout {
    private VideoControlsVisibilityListener visibilityListener;

    public VideoControls(Context context) {
        super(context);
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    public void setButtonListener(VideoControlsButtonListener listener) {
    }

    void show() {
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onControlsShown();
        }
    }
}

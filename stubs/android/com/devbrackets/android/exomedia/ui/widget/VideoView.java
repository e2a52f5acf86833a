/*
 * Stand-in for ExoMedia 4's VideoView (not served), which would render the stream: a plain view
 * that keeps the uri it is given, reports it prepared on the main looper, and answers
 * start/pause/isPlaying. It decodes and draws nothing.
 */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.listener.MetadataListener;
import com.devbrackets.android.exomedia.listener.OnBufferUpdateListener;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnSeekCompletionListener;

import java.util.Collections;
import java.util.Map;

public class VideoView extends RelativeLayout {
    private final VideoControls videoControls;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private Uri videoUri;
    private boolean playing;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoControls = new VideoControls(context, this);
        addView(videoControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(final Uri uri) {
        playing = false;
        videoUri = uri;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (uri == videoUri && preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void start() {
        playing = videoUri != null;
    }

    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void showControls() {
        videoControls.show();
    }

    public Map<Integer, Object> getAvailableTracks() {
        return Collections.emptyMap();
    }

    /**
     * In this stub, buffer percentage, position and duration are always 0. ExoMedia's VideoView
     * reports them from the loaded stream.
     */
    public int getBufferPercentage() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void overridePosition(boolean override) {
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
    }

    /**
     * This stub drops the completion, seek, buffer and metadata listeners, so they never fire,
     * unlike ExoMedia, which calls them during playback.
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnSeekCompletionListener(OnSeekCompletionListener listener) {
    }

    public void setOnBufferUpdateListener(OnBufferUpdateListener listener) {
    }

    public void setId3MetadataListener(MetadataListener listener) {
    }
}

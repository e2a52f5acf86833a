/* Stand-in for ExoMedia 4 (not served): a listener type that Player names. */
package com.devbrackets.android.exomedia.listener;

public interface OnBufferUpdateListener {
    void onBufferingUpdate(int percent);
}

/* Stand-in for ExoPlayer 2 (no served version has this type): an empty type that Player names. */
package com.google.android.exoplayer2;

public class SimpleExoPlayer {
}

/* Stand-in for ExoMedia 4 (not served): a listener type that Player names. */
package com.devbrackets.android.exomedia.core.listener;

public interface MetadataListener {
    void onMetadata(com.google.android.exoplayer2.metadata.Metadata metadata);
}

package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer's old ExoPlayerFactory (gone in 2.14): hands on to SimpleExoPlayer.Builder.
 */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() { }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}

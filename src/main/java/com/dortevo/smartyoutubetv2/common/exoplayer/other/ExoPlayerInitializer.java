/*
 * Creates a SimpleExoPlayer with the given renderers factory and track selector. It releases any
 * previous player first, so at most one exists at a time, and releases the current one on request.
 */
package com.dortevo.smartyoutubetv2.common.exoplayer.other;

import android.content.Context;

import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelector;

/**
 * Builds the one engine of the player screen and releases it.
 */
public class ExoPlayerInitializer {
    private final Context mContext;
    private SimpleExoPlayer mPlayer;

    public ExoPlayerInitializer(Context context) {
        mContext = context.getApplicationContext();
    }

    public SimpleExoPlayer createPlayer(Context context, RenderersFactory renderersFactory, TrackSelector trackSelector) {
        release();
        // The given context is used when present; otherwise the application context kept at
        // construction is used.
        mPlayer = new SimpleExoPlayer.Builder(context != null ? context : mContext, renderersFactory)
                .setTrackSelector(trackSelector)
                .build();
        return mPlayer;
    }

    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}

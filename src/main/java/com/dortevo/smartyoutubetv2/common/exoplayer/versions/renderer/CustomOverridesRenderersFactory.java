package com.dortevo.smartyoutubetv2.common.exoplayer.versions.renderer;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * The stock renderers, allowed to fall back to another decoder when the first one fails.
 */
public class CustomOverridesRenderersFactory extends DefaultRenderersFactory {
    public CustomOverridesRenderersFactory(Context context) {
        super(context);
        setEnableDecoderFallback(true);
    }
}

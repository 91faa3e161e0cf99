package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * [onPauseOrDispose] trailer.
 */
internal class ChannelGroupsPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Runs both on pause and on dispose, so anything added here must work for either case.
     */
    override fun runPauseOrOnDisposeEffect() {
        @Suppress("UNUSED_VARIABLE")
        val lifecycleOwner = scope as LifecycleOwner
    }
}

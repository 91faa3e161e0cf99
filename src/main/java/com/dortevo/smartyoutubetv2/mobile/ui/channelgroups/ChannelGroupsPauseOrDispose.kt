/*
 * Supplies the result a resume effect must return; running it does no work, so pausing or leaving
 * composition triggers no cleanup.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

/**
 * The empty onPauseOrDispose result of the [androidx.lifecycle.compose.LifecycleResumeEffect] in
 * [ChannelGroupsScreen].
 */
internal class ChannelGroupsPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Called on pause or disposal; the empty body leaves all state untouched.
     */
    override fun runPauseOrOnDisposeEffect() {
    }
}

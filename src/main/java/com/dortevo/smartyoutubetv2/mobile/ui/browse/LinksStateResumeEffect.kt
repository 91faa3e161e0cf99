/*
 * Refreshes the shown link-handling state each time the screen resumes, by reading
 * YouTubeLinks.state for the activity into the shared MutableState, and returns a pause or dispose
 * result that releases nothing.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

import com.dortevo.smartyoutubetv2.mobile.links.YouTubeLinks

internal class LinksStateResumeEffect(
    private val activity: BrowseActivity,
    private val linksState: MutableState<YouTubeLinks.State>
) : Function1<LifecycleResumePauseEffectScope, LifecyclePauseOrDisposeEffectResult> {
    override fun invoke(
        scope: LifecycleResumePauseEffectScope
    ): LifecyclePauseOrDisposeEffectResult {
        // This runs on every resume, so a change made while the screen was paused shows when the
        // user returns.
        linksState.value = YouTubeLinks.state(activity)

        return object : LifecyclePauseOrDisposeEffectResult {
            override fun runPauseOrOnDisposeEffect() {
                // nothing to release on pause or dispose
            }
        }
    }
}

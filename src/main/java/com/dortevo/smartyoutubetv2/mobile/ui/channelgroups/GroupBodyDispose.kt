package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.DisposableEffectResult
import io.reactivex.disposables.Disposable

/**
 * Disposes the in-flight group videos subscription when
 * [GroupBody] leaves the composition.
 */
class GroupBodyDispose(
    private val disposable: Disposable?,
) : DisposableEffectResult {
    /**
     * With a null disposable this does nothing, so no load needs to be running.
     */
    override fun dispose() {
        disposable?.dispose()
    }
}

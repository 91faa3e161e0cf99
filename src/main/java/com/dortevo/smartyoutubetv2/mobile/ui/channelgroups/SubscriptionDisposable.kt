/*
 * Adapts an RxJava Disposable to a Compose DisposableEffect result, so leaving the effect disposes
 * the subscription.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.DisposableEffectResult
import io.reactivex.disposables.Disposable

class SubscriptionDisposable(
    private val disposable: Disposable,
) : DisposableEffectResult {
    override fun dispose() {
        disposable.dispose()
    }
}

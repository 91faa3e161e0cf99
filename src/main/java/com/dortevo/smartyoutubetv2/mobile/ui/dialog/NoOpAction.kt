package com.dortevo.smartyoutubetv2.mobile.ui.dialog

/**
 * Non-capturing action that does nothing.
 */
internal object NoOpAction : () -> Unit {
    /**
     * Empty body, so calling it any number of times has no effect.
     */
    override fun invoke() {}
}

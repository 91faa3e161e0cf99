/*
 * Callback that sets a shared Boolean state to true and never resets it.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class ShowNewGroupAction(
    private val showNewGroup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showNewGroup.value = true
    }
}

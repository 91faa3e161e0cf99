/*
 * Hides the menu through its shared state, then runs the delete callback supplied by the caller.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class MenuDeleteAction(
    private val onDelete: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onDelete()
    }
}

/*
 * Closes the menu by writing false to its state, then runs the rename callback.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class MenuRenameAction(
    private val onRename: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onRename()
    }
}

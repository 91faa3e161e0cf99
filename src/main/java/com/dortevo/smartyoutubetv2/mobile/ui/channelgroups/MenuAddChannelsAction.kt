/*
 * Closes the menu by setting its state to false, then runs the add-channels callback.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState

internal class MenuAddChannelsAction(
    private val onAddChannels: () -> Unit,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        onAddChannels()
    }
}

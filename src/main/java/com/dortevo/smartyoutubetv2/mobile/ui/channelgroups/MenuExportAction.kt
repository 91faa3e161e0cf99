/*
 * Clears the shared menu state, then has the held BrowseActivity export channel groups, so the
 * menu is closed before the export starts.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.runtime.MutableState
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity

internal class MenuExportAction(
    private val activity: BrowseActivity,
    private val menu: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menu.value = false
        activity.exportChannelGroups()
    }
}

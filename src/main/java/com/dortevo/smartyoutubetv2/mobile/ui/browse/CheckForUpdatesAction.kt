/*
 * Function object that simply forwards to the activity's update check.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

internal class CheckForUpdatesAction(private val activity: BrowseActivity) : () -> Unit {
    override fun invoke() {
        activity.checkForUpdates()
    }
}

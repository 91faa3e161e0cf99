/*
 * A no-argument callback that opens link settings through YouTubeLinks.openSettings for the given
 * activity.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import com.dortevo.smartyoutubetv2.mobile.links.YouTubeLinks

internal class OpenLinksSettingsAction(
    private val activity: BrowseActivity
) : Function0<Unit> {
    override fun invoke() {
        YouTubeLinks.openSettings(activity)
    }
}

/*
 * Adds a list row with a switch for the wifiOnlyDownloads preference, where both the whole row and
 * the switch write to the MobilePrefs instance for the activity.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

@Composable
internal fun LazyItemScope.WifiOnlyDownloadsItem(
    activity: BrowseActivity
) {
    val prefs = MobilePrefs.instance(activity)

    // The switch shows the value read from prefs during composition.
    ListItem(
        modifier = Modifier.clickable {
            // Tapping the row flips the stored value, so false becomes true, while the switch
            // passes its new checked value straight to the same update method.
            prefs.updateWifiOnlyDownloads(!prefs.wifiOnlyDownloads)
        },
        headlineContent = BrowseScreenSlots.wifiOnlyTitle,
        supportingContent = BrowseScreenSlots.wifiOnlySummary,
        leadingContent = BrowseScreenSlots.wifiOnlyIcon,
        overlineContent = null,
        trailingContent = {
            Switch(
                checked = prefs.wifiOnlyDownloads,
                onCheckedChange = prefs::updateWifiOnlyDownloads
            )
        }
    )
}

/*
 * Saves a switch's new checked value into the Wi-Fi-only downloads pref through a (Boolean) ->
 * Unit callback.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

internal class WifiOnlyChangeHandler(private val prefs: MobilePrefs) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        prefs.updateWifiOnlyDownloads(checked)
    }
}

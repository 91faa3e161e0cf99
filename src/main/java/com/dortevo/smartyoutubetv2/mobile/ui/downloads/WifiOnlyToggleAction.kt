/*
 * Gives callers with no checked value a no-argument callback that reads the Wi-Fi-only downloads
 * pref and writes back its negation.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

/**
 * Flip the [com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs.wifiOnlyDownloads]
 * pref.
 */
internal class WifiOnlyToggleAction(private val prefs: MobilePrefs) : () -> Unit {
    override fun invoke() {
        prefs.updateWifiOnlyDownloads(!prefs.wifiOnlyDownloads)
    }
}

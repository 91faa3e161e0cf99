/*
 * Draws a Material 3 switch whose checked state is read from the Wi-Fi-only downloads pref; each
 * user toggle goes to WifiOnlyChangeHandler, which writes the new value back.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

internal class WifiOnlySwitchContent(private val prefs: MobilePrefs) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Switch(
            checked = prefs.wifiOnlyDownloads,
            onCheckedChange = WifiOnlyChangeHandler(prefs)
        )
    }
}

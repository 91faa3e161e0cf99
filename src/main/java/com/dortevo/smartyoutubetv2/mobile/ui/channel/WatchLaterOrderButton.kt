/*
 * A button that flips the stored Watch Later order. It reads the order from MobilePrefs while
 * composing, writes the opposite value on click, and then calls onChanged so the caller can
 * reload. The icon and its spoken label both follow the value that was read.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channel

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

/** Flips the Watch Later order kept in [MobilePrefs], then tells the screen to load again. */
@Composable
fun WatchLaterOrderButton(onChanged: () -> Unit) {
    val prefs = MobilePrefs.instance(LocalContext.current)
    // newestFirst is a plain value captured in this composition, so the icon only changes once
    // something recomposes this button.
    val newestFirst = prefs.watchLaterNewestFirst
    // The new value is saved before onChanged runs, so a reload started by the caller sees the new
    // order.
    IconButton(onClick = {
        prefs.updateWatchLaterNewestFirst(!newestFirst)
        onChanged()
    }) {
        Icon(
            if (newestFirst) Icons.Filled.ArrowDownward else Icons.Filled.ArrowUpward,
            contentDescription = stringResource(if (newestFirst) R.string.mobile_watch_later_newest_first else R.string.mobile_watch_later_oldest_first),
        )
    }
}

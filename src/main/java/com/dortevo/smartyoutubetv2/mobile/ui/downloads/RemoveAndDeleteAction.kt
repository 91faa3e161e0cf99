/*
 * Does the same two steps as remove, in the same order. The menu state is cleared first, then
 * Downloads.remove runs with true as its last argument.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem
import com.dortevo.smartyoutubetv2.mobile.download.Downloads

// --- menu actions --------------------------------------------------------

private fun Context.removeAndDelete(
    item: DownloadItem,
    menuOpen: MutableState<Boolean>,
) {
    menuOpen.value = false
    Downloads.remove(this, item, true)
}

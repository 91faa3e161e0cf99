/*
 * Closes the item's menu and then calls Downloads.remove with false as the last argument, where
 * removeAndDelete passes true.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem
import com.dortevo.smartyoutubetv2.mobile.download.Downloads

private fun Context.remove(
    item: DownloadItem,
    menuOpen: MutableState<Boolean>,
) {
    menuOpen.value = false
    Downloads.remove(this, item, false)
}

/*
 * Closes the item's menu through the shared menuOpen state, then passes the receiver Context and
 * the item to Downloads.retry.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import android.content.Context

import androidx.compose.runtime.MutableState

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem
import com.dortevo.smartyoutubetv2.mobile.download.Downloads

private fun Context.retry(
    item: DownloadItem,
    menuOpen: MutableState<Boolean>,
) {
    menuOpen.value = false
    Downloads.retry(this, item)
}

/*
 * Shares a download's output file through the system chooser. shareFromMenu closes the menu and
 * then calls share. share builds an ACTION_SEND intent around the item's parsed outputUri and
 * opens a chooser titled with the item's title.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem
import com.dortevo.smartyoutubetv2.mobile.download.DownloadKind

// --- menu actions --------------------------------------------------------

private fun Context.shareFromMenu(
    item: DownloadItem,
    menuOpen: MutableState<Boolean>,
) {
    menuOpen.value = false
    share(item)
}

private fun Context.share(item: DownloadItem) {
    // When outputUri is null, the function returns early and no chooser opens.
    val uri = item.outputUri?.let(Uri::parse) ?: return
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = if (item.kind == DownloadKind.AUDIO) "audio/*" else "video/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the shared URI for this send.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, item.title))
}

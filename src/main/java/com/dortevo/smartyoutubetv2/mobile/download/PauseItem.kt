/*
 * Copies a download item with status set to PAUSED, all else unchanged.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private object PauseItem : (DownloadItem) -> DownloadItem {
    override fun invoke(item: DownloadItem) = item.copy(status = DownloadStatus.PAUSED)
}

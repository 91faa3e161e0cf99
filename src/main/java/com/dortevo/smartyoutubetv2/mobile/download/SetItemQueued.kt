/*
 * Copies a download item with status set to QUEUED, all else unchanged.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private object SetItemQueued : (DownloadItem) -> DownloadItem {
    override fun invoke(item: DownloadItem) =
        item.copy(status = DownloadStatus.QUEUED)
}

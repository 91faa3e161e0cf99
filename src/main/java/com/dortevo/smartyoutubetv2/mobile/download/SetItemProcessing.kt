/*
 * Copies a download item with status set to PROCESSING, all else unchanged.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private object SetItemProcessing : (DownloadItem) -> DownloadItem {
    override fun invoke(item: DownloadItem) =
        item.copy(status = DownloadStatus.PROCESSING)
}

/*
 * Copies an item with status DOWNLOADING and error cleared to null, keeping other fields.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private object SetItemDownloading : (DownloadItem) -> DownloadItem {
    override fun invoke(item: DownloadItem) =
        item.copy(status = DownloadStatus.DOWNLOADING, error = null)
}

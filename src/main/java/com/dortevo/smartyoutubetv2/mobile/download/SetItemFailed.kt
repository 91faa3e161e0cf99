/*
 * Copies an item as FAILED, storing the exception's message as its error, which is null if the
 * exception has none.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class SetItemFailed(private val e: Exception) : (DownloadItem) -> DownloadItem {
    override fun invoke(item: DownloadItem) =
        item.copy(status = DownloadStatus.FAILED, error = e.message)
}

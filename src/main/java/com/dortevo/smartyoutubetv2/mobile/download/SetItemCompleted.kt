package com.dortevo.smartyoutubetv2.mobile.download

/**
 * Sets entryUri and outputBytes along with the state, and leaves error untouched.
 */
private class SetItemCompleted(
    private val entryUri: String,
    private val outputBytes: Long,
) : (DownloadItem) -> DownloadItem {
    override fun invoke(item: DownloadItem) = item.copy(
        status = DownloadStatus.COMPLETED,
        outputUri = entryUri,
        outputBytes = outputBytes,
    )
}

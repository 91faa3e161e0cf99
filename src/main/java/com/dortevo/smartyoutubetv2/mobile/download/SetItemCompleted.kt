package com.dortevo.smartyoutubetv2.mobile.download

/**
 * Sets entryUri and totalBytes along with the state, and leaves error untouched.
 */
private class SetItemCompleted(
    private val entryUri: String,
    private val totalBytes: Long,
) : (DownloadItem) -> DownloadItem {
    override fun invoke(it: DownloadItem) = it.copy(
        status = DownloadStatus.COMPLETED,
        outputUri = entryUri,
        outputBytes = totalBytes,
    )
}

package com.dortevo.smartyoutubetv2.mobile.download

/**
 * Changes only state, so parts, progress and any error message are kept.
 */
private object PauseItem : (DownloadItem) -> DownloadItem {
    override fun invoke(it: DownloadItem) = it.copy(status = DownloadStatus.PAUSED)
}

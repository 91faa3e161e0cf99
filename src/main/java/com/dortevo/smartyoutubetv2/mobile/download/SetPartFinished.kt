package com.dortevo.smartyoutubetv2.mobile.download

/**
 * A finished part with total 0 and position 5000 gets total 5000, and unfinished parts keep total
 * as given.
 */
internal class SetPartFinished(
    private val finished: Boolean,
    private val total: Long,
    private val position: Long,
) : (DownloadPart) -> DownloadPart {
    // A finished part with an unknown total takes its downloaded size as the total
    override fun invoke(p: DownloadPart) =
        p.copy(totalBytes = if (finished && total <= 0L) position else total, downloadedBytes = position)
}

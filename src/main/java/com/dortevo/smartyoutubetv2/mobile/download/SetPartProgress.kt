/*
 * Copies a part with total and downloaded bytes taken as given, so total 1000 and position 250
 * store exactly those values.
 */
package com.dortevo.smartyoutubetv2.mobile.download

internal class SetPartProgress(
    private val total: Long,
    private val position: Long,
) : (DownloadPart) -> DownloadPart {
    override fun invoke(p: DownloadPart): DownloadPart {
        return p.copy(totalBytes = total, downloadedBytes = position)
    }
}

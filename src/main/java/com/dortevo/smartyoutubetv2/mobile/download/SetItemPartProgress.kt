/*
 * Copies an item whose parts pass through replaceAt at index with SetPartProgress.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class SetItemPartProgress(
    private val index: Int,
    private val total: Long,
    private val position: Long,
) : (DownloadItem) -> DownloadItem {
    /**
     * Total and position are stored unchanged, unlike SetPartFinished, which can replace a
     * non-positive total.
     */
    override fun invoke(item: DownloadItem): DownloadItem =
        item.copy(parts = item.parts.replaceAt(index, SetPartProgress(total, position)))
}

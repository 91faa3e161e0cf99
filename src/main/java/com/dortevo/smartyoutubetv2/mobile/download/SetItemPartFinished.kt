/*
 * Copies an item whose parts list passes through replaceAt at index with a SetPartFinished.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class SetItemPartFinished(
    private val index: Int,
    private val finished: Boolean,
    private val total: Long,
    private val position: Long,
) : (DownloadItem) -> DownloadItem {
    /**
     * SetPartFinished uses position as the total when finished and total is not positive, so total
     * 0 with position 500 stores 500.
     */
    override fun invoke(item: DownloadItem) =
        item.copy(parts = item.parts.replaceAt(index, SetPartFinished(finished, total, position)))
}

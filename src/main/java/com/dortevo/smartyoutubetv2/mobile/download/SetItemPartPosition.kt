/*
 * Copies an item whose parts pass through replaceAt at index with a SetPartPosition.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import kotlin.jvm.internal.Ref

private class SetItemPartPosition(private val index: Int, private val position: Ref.LongRef) :
    (DownloadItem) -> DownloadItem {
    /**
     * The ref is read only when the part update runs, so it sees the latest value written.
     */
    override fun invoke(item: DownloadItem): DownloadItem =
        item.copy(parts = item.parts.replaceAt(index, SetPartPosition(position)))
}

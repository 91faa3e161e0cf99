/*
 * Copies an item whose parts pass through replaceAt at index with a SetPartUrl built from fresh,
 * changing only the part url.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import com.dortevo.mediaserviceinterfaces.data.MediaFormat

private class SetItemPartUrl(private val index: Int, private val fresh: MediaFormat) :
    (DownloadItem) -> DownloadItem {
    override fun invoke(item: DownloadItem) =
        item.copy(parts = item.parts.replaceAt(index, SetPartUrl(fresh)))
}

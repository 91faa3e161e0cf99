/*
 * Same index-to-item adapter for content types as IndexedContentType, with identical behaviour.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

class IndexedContentTypeAlt(
    private val contentType: (DownloadItem) -> Any?,
    private val items: List<DownloadItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

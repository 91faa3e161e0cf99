/*
 * Turns a per-item content-type function into an index-based one by looking up items[index]; an
 * index out of range throws.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

class IndexedContentType(
    private val contentType: (DownloadItem) -> Any?,
    private val items: List<DownloadItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}

/*
 * Turns a per-item key function into an index-based one; the index must lie within items.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

class IndexedKey(
    private val key: (DownloadItem) -> Any,
    private val items: List<DownloadItem>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

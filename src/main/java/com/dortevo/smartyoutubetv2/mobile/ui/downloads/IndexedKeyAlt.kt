/*
 * Identical to IndexedKey: looks up items[index] and applies the key function.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

class IndexedKeyAlt(
    private val key: (DownloadItem) -> Any,
    private val items: List<DownloadItem>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}

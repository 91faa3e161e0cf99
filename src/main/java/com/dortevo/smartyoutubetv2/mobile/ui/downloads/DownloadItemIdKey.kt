/*
 * Returns a download item's id as an untyped value, so items with equal ids map alike.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

internal object DownloadItemIdKey : (DownloadItem) -> Any {
    override fun invoke(item: DownloadItem) = item.id
}

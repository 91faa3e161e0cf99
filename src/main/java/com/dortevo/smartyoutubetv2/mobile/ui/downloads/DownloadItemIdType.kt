/*
 * Returns a download item's id as its content type, the same as DownloadItemIdKey.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

internal object DownloadItemIdType : (DownloadItem) -> Any {
    override fun invoke(item: DownloadItem) = item.id
}

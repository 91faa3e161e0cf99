/*
 * Orders download items ascending by createdAt, using compareValues on the pair.
 */
package com.dortevo.smartyoutubetv2.mobile.download

private class DownloadItemCreatedAtComparator : Comparator<DownloadItem> {
    override fun compare(a: DownloadItem, b: DownloadItem): Int = compareValues(a.createdAt, b.createdAt)
}

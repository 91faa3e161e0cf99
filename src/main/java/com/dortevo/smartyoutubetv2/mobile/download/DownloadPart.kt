/*
 * One part of a download; DownloadItem sums these byte counts across parts.
 */
package com.dortevo.smartyoutubetv2.mobile.download

data class DownloadPart(
    val itag: String?,
    val url: String,
    val tempFile: String,
    val mimeType: String?,
    val totalBytes: Long,
    val downloadedBytes: Long,
)

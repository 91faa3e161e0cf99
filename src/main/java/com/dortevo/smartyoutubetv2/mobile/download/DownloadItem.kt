/*
 * Describes one download built from one or more parts and derives its total size, progress and
 * activity from those parts and its status.
 */
package com.dortevo.smartyoutubetv2.mobile.download

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

data class DownloadItem(
    val id: Long,
    val videoId: String,
    val title: String,
    val author: String?,
    val thumbnail: String?,
    val kind: DownloadKind,
    val status: DownloadStatus,
    val parts: List<DownloadPart>,
    val outputUri: String? = null,
    val outputName: String,
    val quality: String? = null,
    val error: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    /** Size of the output in bytes; -1 until known. */
    val outputBytes: Long = -1L,
) {
    /**
     * Negative part totals count as zero, so a part of unknown size leaves the other parts' sum
     * intact.
     */
    val totalBytes: Long
        get() = parts.sumOf { it.totalBytes.coerceAtLeast(0L) }

    val downloadedBytes: Long
        get() = parts.sumOf { it.downloadedBytes }

    val progress: Float
        get() {
            val total = totalBytes
            // A zero total gives 0 progress instead of dividing by zero; 150 downloaded of 100
            // total clamps to 1.
            return if (total > 0L) (downloadedBytes.toFloat() / total).coerceIn(0f, 1f) else 0f
        }

    val isActive: Boolean
        get() = status == DownloadStatus.QUEUED ||
            status == DownloadStatus.DOWNLOADING ||
            status == DownloadStatus.PROCESSING
}

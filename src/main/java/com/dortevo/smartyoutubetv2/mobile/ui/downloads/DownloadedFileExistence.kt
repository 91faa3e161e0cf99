package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Checks for each completed item whether its file is still on disk,
// off the main thread.
private suspend fun downloadedFileExistence(
    completed: List<DownloadItem>,
    store: DownloadStore,
): Map<Long, Boolean> = withContext(Dispatchers.IO) {
    // Keyed by id: an empty list gives an empty map, and a duplicate id keeps the last result.
    completed.associate { row -> row.id to store.fileExists(row) }
}

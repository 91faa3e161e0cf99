/*
 * Builds a lazy-list item body that draws the indexed row and takes DownloadRow's second argument
 * from a snapshot map keyed by item id.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.dortevo.smartyoutubetv2.mobile.download.DownloadItem

fun downloadItemContentWithExists(
    items: List<DownloadItem>,
    exists: SnapshotStateMap<Long, Boolean>,
): @Composable LazyItemScope.(Int) -> Unit {
    return {
        // The map is read inside the composable, so a later put for this id recomposes the row.
        val item = items[it]
        // Items not checked yet are treated as existing
        DownloadRow(item, exists[item.id] ?: true)
    }
}

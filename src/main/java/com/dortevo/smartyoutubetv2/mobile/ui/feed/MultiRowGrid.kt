/*
 * Shows every row of a feed in one adaptive grid and asks for more videos as the user scrolls near
 * the end. A derived flag watches the grid state's layout info, and a coroutine keyed on the feed
 * turns each new near-end state into one onScrollEnd call for the last video of the last row. The
 * grid emits, per row, an optional full-width title header, then the row's videos, and finally one
 * full-width footer.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

// =====================================================================================
//  Grid that lays out all rows of a feed, with a header per row when there are several.
// =====================================================================================

@Composable
fun MultiRowGrid(
    feed: FeedState,
    actions: VideoActions,
    modifier: Modifier = Modifier,
    state: LazyGridState = rememberLazyGridState()
) {
    // Load‑more when the last visible item is within 7 items of the end
    val shouldLoadMore by remember {
        derivedStateOf {
            val total = state.layoutInfo.totalItemsCount
            // With nothing visible this falls back to 0, so a grid of 7 or fewer items counts as
            // near the end at once.
            val last = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // Example: total 30, last visible index 23 gives 23 >= 23, so true.
            total > 0 && last >= total - 7
        }
    }

    LaunchedEffect(feed) {
        // Pairing the flag with the item count lets a new load fire after items are appended while
        // the user is still near the end, and distinctUntilChanged stops repeats for the same
        // count.
        snapshotFlow { shouldLoadMore to state.layoutInfo.totalItemsCount }
            .distinctUntilChanged()
            .filter { it.first }
            .collect {
                // Uses the feed's last row, not the visible item, and does nothing when there are
                // no rows or the last row has no last video.
                val lastRow = feed.rows.lastOrNull()
                val lastVideo = lastRow?.lastVideo
                if (lastVideo != null) actions.onScrollEnd(lastVideo)
            }
    }

    // Example: 400dp of width minus 24dp of padding leaves 376dp, which fits two 160dp columns
    // plus the 12dp gap, so maxLineSpan is 2.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 160.dp),
        modifier = modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        val showHeaders = feed.rows.size > 1

        feed.rows.forEach { row: VideoRowState ->
            val rev = row.revision

            // Header cell (skip null or blank titles)
            if (showHeaders) {
                // A header item is emitted only when the title exists and is not blank.
                row.title?.takeIf { it.isNotBlank() }?.let { title ->
                    item(
                        span = { GridItemSpan(maxLineSpan) },
                        contentType = "header"
                    ) {
                        Text(
                            text = row.title.orEmpty(),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(start = 4.dp, top = 12.dp, bottom = 8.dp)
                        )
                    }
                }
            }

            // Items of this row; regular videos take two cells when the grid allows it
            items(
                count = row.items.size,
                span = { index ->
                    val video = row.items[index]
                    if (!video.isShorts && !row.isShorts && maxLineSpan >= 2) GridItemSpan(2) else GridItemSpan(1)
                },
                contentType = { index -> if (row.items[index].isShorts) 1 else 0 }
            ) { index ->
                // Reading the revision makes the item recompose when the row changes
                if (rev >= 0) {
                    val video = row.items[index]
                    VideoItem(video = video, actions = actions)
                }
            }
        }

        // Footer/spacer
        item(
            span = { GridItemSpan(maxLineSpan) }
        ) {
            // This zero-height footer is also counted in totalItemsCount, so it shifts the
            // load-more threshold by one item.
            Spacer(modifier = Modifier.fillMaxWidth())
        }
    }
}

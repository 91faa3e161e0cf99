package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.mobile.R

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

/** Grid of video cards with adaptive columns. */
@Composable
fun VideoGrid(
    row: VideoRowState,
    actions: VideoActions,
    modifier: Modifier = Modifier,
    state: LazyGridState = rememberLazyGridState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    header: (@Composable () -> Unit)? = null,
) {
    // Adaptive columns fit as many cells of at least this width as the space allows. With 376dp
    // available and 12dp spacing, shorts get 2 columns and other videos 1.
    val minCell = if (row.isShorts) 150.dp else 320.dp
    // Read the revision once here and hand it to every item.
    val revision = row.revision
    // Pagination is driven by the row's last video. An empty row with no last video requests
    // nothing.
    EndReachedEffect(
        lastVisibleIndex = { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 },
        total = { state.layoutInfo.totalItemsCount },
        onEndReached = { row.lastVideo?.let(actions.onScrollEnd) },
    )
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minCell),
        modifier = modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(
            start = 12.dp + contentPadding.calculateLeftPadding(LayoutDirection.Ltr),
            top = 8.dp + contentPadding.calculateTopPadding(),
            end = 12.dp + contentPadding.calculateRightPadding(LayoutDirection.Ltr),
            bottom = 16.dp + contentPadding.calculateBottomPadding(),
        ),
        verticalArrangement = Arrangement.spacedBy(if (row.isShorts) 12.dp else 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Full-span items take a whole grid line instead of one cell.
        if (header != null) item(span = { GridItemSpan(maxLineSpan) }) { header() }
        items(row.items.size, contentType = VideoGridItemContentType(row.items)) { i -> VideoGridItemContent(row.items, revision, actions)(this, i) }
        // The trailing spacer lets the last cards scroll clear of the navigation bar.
        item(span = { GridItemSpan(maxLineSpan) }) { NavigationBarSpacer() }
    }
}

/**
 * Vertical list of shelves, each a title over a horizontal row of cards.
 *
 * Pass a [scrollToTop] request to let it scroll this list to the top (see [ScrollToTopEffect]);
 * [onLastRowReached] fires when the list nears its last rows.
 */
@Composable
fun VideoShelves(
    feed: FeedState,
    actions: VideoActions,
    modifier: Modifier = Modifier,
    state: LazyListState = rememberLazyListState(),
    contentPadding: PaddingValues = PaddingValues(0.dp),
    onLastRowReached: (() -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
    scrollToTop: ScrollToTopRequest? = null,
) {
    // The list counts as at the top only at item 0 with zero offset. Otherwise it animates back to
    // item 0.
    ScrollToTopEffect(
        request = scrollToTop,
        isAtTop = { state.firstVisibleItemIndex == 0 && state.firstVisibleItemScrollOffset == 0 },
        scroll = { state.animateScrollToItem(0) },
    )
    if (onLastRowReached != null) {
        // Paginate the feed when the list comes within two rows of its end.
        EndReachedEffect(
            lastVisibleIndex = { state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 },
            total = { state.layoutInfo.totalItemsCount },
            distance = 2,
            onEndReached = onLastRowReached,
        )
    }
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        state = state,
        contentPadding = PaddingValues(
            top = 4.dp + contentPadding.calculateTopPadding(),
            bottom = 16.dp + contentPadding.calculateBottomPadding(),
        ),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        if (header != null) item { header() }
        // Shelves are keyed by instance identity, so each shelf keeps its own remembered row
        // scroll state while rows move. A row replaced by a new instance gets a fresh shelf.
        items(feed.rows, key = { System.identityHashCode(it) }) { row -> Shelf(row, actions) }
        item { NavigationBarSpacer() }
    }
}

/** One shelf: a title over a horizontal, LazyRow-virtualized strip of cards. */
@Composable
private fun Shelf(row: VideoRowState, actions: VideoActions) {
    val listState = rememberLazyListState()
    val revision = row.revision
    // Each shelf paginates its own horizontal row, independently of the vertical list.
    EndReachedEffect(
        lastVisibleIndex = { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 },
        total = { listState.layoutInfo.totalItemsCount },
        onEndReached = { row.lastVideo?.let(actions.onScrollEnd) },
    )
    Column {
        val title = row.title
        // A null or blank title leaves the shelf without a heading.
        if (!title.isNullOrBlank()) {
            Text(
                text = title,
                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        LazyRow(
            state = listState,
            contentPadding = PaddingValues(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            items(row.items.size, contentType = ShelfItemContentType(row.items)) { i -> ShelfItemContent(row.items, row, revision, actions)(this, i) }
        }
    }
}

/**
 * Makes the list it wraps answer a [ScrollToTopRequest]: each new count scrolls the list up via
 * [scroll], or calls [ScrollToTopRequest.onAtTop] when the list is already at the top
 * ([isAtTop]). A missing request or a count of 0 does nothing.
 */
@Composable
fun ScrollToTopEffect(request: ScrollToTopRequest?, isAtTop: () -> Boolean, scroll: suspend () -> Unit) {
    // Keyed on the count alone, so a new request with the same count does not trigger again. Count
    // 0 is the idle value.
    LaunchedEffect(request?.count) {
        if (request == null || request.count == 0) return@LaunchedEffect
        if (isAtTop()) request.onAtTop()
        else scroll()
    }
}

/** Reserves the bottom navigation-bar inset at the end of a content list. */
@Composable
fun NavigationBarSpacer() = Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))

/** Fires [onEndReached] when the last visible index nears the list size, i.e. on scroll; a
 * non-zero [distance] prefetches that many items early (see [PREFETCH_DISTANCE]). */
@Composable
internal fun EndReachedEffect(
    lastVisibleIndex: () -> Int,
    total: () -> Int,
    distance: Int = PREFETCH_DISTANCE,
    onEndReached: () -> Unit,
) {
    // Fires only for a non-empty list whose last visible index is within distance of the end. With
    // total 50 and distance 6, it fires once index 43 is visible. While nothing is laid out, the
    // index reads 0.
    val reached by remember { derivedStateOf { total() > 0 && lastVisibleIndex() >= total() - 1 - distance } }
    // The collector below outlives recompositions, so it calls the latest callback, not the first.
    val currentOnEndReached by rememberUpdatedState(onEndReached)
    // Keyed on Unit, so the collector is started once and is not restarted by recomposition. Only
    // the transition into reached, or a change of total while reached, emits.
    LaunchedEffect(Unit) {
        // Paired with the total, so a grown list that is still at its end fires again.
        snapshotFlow { reached to total() }.distinctUntilChanged().filter { it.first }.collect { currentOnEndReached() }
    }
}

/** Pull-to-refresh wrapper with a loading spinner overlay and empty state. */
@Composable
fun FeedContainer(
    isLoading: Boolean,
    isEmpty: Boolean,
    onRefresh: (() -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    val body: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // Content is drawn first, so the indicators and empty state are layered above it.
            content()
            // Order matters. An empty list that is loading shows only the centred spinner. A
            // non-empty list that is loading keeps its content under a top progress bar.
            when {
                isEmpty && isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                isEmpty -> EmptyState(modifier = Modifier.align(Alignment.Center))
                isLoading -> LinearProgressIndicator(modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter))
            }
        }
    }
    // Without a refresh callback there is no pull gesture, only the plain box.
    if (onRefresh != null) {
        // isRefreshing stays false; loading is shown by the body's own indicators.
        PullToRefreshBox(
            isRefreshing = false,
            onRefresh = onRefresh,
            modifier = modifier.fillMaxSize(),
        ) { body() }
    } else {
        Box(modifier = modifier.fillMaxSize()) { body() }
    }
}

@Composable
fun EmptyState(modifier: Modifier = Modifier, text: String = stringResource(R.string.mobile_nothing_here)) {
    Column(
        modifier = modifier.padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            imageVector = Icons.Outlined.VideoLibrary,
            contentDescription = null,
            modifier = Modifier.width(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
    }
}

/** Items prefetched early when a paginated list or grid nears its end. */
private const val PREFETCH_DISTANCE = 6

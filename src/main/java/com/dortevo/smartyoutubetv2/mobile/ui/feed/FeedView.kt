package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ViewList
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.ViewAgenda
import androidx.compose.material.icons.outlined.ViewCarousel
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.FeedLayout
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.components.LimitFontScale
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import com.dortevo.smartyoutubetv2.mobile.ui.favorites.FavoriteBadgeButton
import com.dortevo.smartyoutubetv2.mobile.ui.theme.YouTubeRed

/**
 * Grid span for [video]: shorts, channels and grid-layout items take a single cell; compact
 * items take a third of the line and list items half of it.
 */
private fun spanOf(scope: LazyGridItemSpanScope, video: Video, rowIsShorts: Boolean, layout: FeedLayout): GridItemSpan =
    when {
        // Checked before the layout branches, so shorts and channels stay one cell wide in every
        // layout.
        video.isShorts || rowIsShorts || video.isChannel -> GridItemSpan(1)
        layout == FeedLayout.GRID -> GridItemSpan(1)
        // In both layout branches the divisor is the number of items per line, and the span is the
        // cells each item takes. For example, a maxLineSpan of 7 gives 7/2 = 3 cells for compact
        // items and 7/3 = 2 cells for list items, with one cell left over. With a maxLineSpan
        // below 3 for compact, or below 2 for list, the divisor is held at 1, so the item fills
        // the line.
        layout == FeedLayout.COMPACT -> GridItemSpan(scope.maxLineSpan / (scope.maxLineSpan / 3).coerceAtLeast(1))
        else -> GridItemSpan(scope.maxLineSpan / (scope.maxLineSpan / 2).coerceAtLeast(1))
    }

/**
 * Shorts and channels share a type across layouts. Other items add the layout ordinal to 10, so
 * each layout gets its own type, and none of them can equal 1 or 2.
 */
private fun contentTypeOf(video: Video, layout: FeedLayout): Int = when {
    video.isShorts -> 1
    video.isChannel -> 2
    else -> 10 + layout.ordinal
}

@Composable
private fun FeedItem(video: Video, rowIsShorts: Boolean, layout: FeedLayout, actions: VideoActions) {
    when {
        // Channel is tested before shorts, so a channel inside a shorts row still draws as a
        // ChannelCard.
        video.isChannel -> ChannelCard(video, actions)
        video.isShorts || rowIsShorts -> ShortsCard(video, actions)
        layout == FeedLayout.COMPACT -> CompactVideoCard(video, actions)
        layout == FeedLayout.GRID -> VideoCard(video, actions, fillWidth = true)
        else -> VideoCard(video, actions)
    }
}

/** A horizontal card: thumbnail with badge and watch progress on the left, title and
 *  second title on the right, and a menu button that runs the long-click action.
 *  Used by [FeedLayout.COMPACT]. */
@Composable
fun CompactVideoCard(video: Video, actions: VideoActions, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .combinedClickable(onClick = { actions.onClick(video) }, onLongClick = { actions.onLongClick(video) })
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // 16:9 thumbnail (fixed width so the text column gets the rest of the row).
        Box(
            Modifier
                .width(168.dp)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(8.dp)),
        ) {
            // Requests twice the 168dp thumbnail width at 16:9: 336 x 189.
            RemoteImage(video.cardImageUrl, Modifier.fillMaxSize(), width = 336, height = 189)
            FavoriteBadgeButton(video, Modifier.align(Alignment.TopEnd))
            // A live video shows "LIVE" in place of its own badge.
            val badge = if (video.isLive) "LIVE" else video.badge
            if (!badge.isNullOrBlank()) {
                LimitFontScale(1.1f) {
                    Text(
                        text = badge,
                        color = Color.White,
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                        modifier = Modifier
                            .align(Alignment.BottomEnd)
                            .padding(4.dp)
                            .background(
                                if (video.isLive) YouTubeRed else Color.Black.copy(alpha = 0.78f),
                                RoundedCornerShape(4.dp),
                            )
                            .padding(horizontal = 4.dp, vertical = 1.dp),
                    )
                }
            }
            // Watch-progress hairline along the bottom of the thumbnail.
            if (video.percentWatched > 0f) {
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Color.White.copy(alpha = 0.35f)),
                ) {
                    // percentWatched is on a 0..100 scale, so 42 fills 0.42 of the bar, and values
                    // outside that range are clamped. The width fraction comes first so that
                    // fillMaxSize after it only fills the 3dp height.
                    Box(
                        Modifier
                            .fillMaxWidth((video.percentWatched / 100f).coerceIn(0f, 1f))
                            .fillMaxSize()
                            .background(YouTubeRed),
                    )
                }
            }
        }
        // weight(1f) gives the text column whatever the fixed thumbnail and the menu button leave.
        Column(Modifier.weight(1f).padding(start = 12.dp)) {
            Text(
                video.title.orEmpty(),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                video.secondTitle?.toString().orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        // The menu button runs the same action as a long click on the card.
        IconButton(onClick = { actions.onLongClick(video) }) {
            Icon(Icons.Outlined.MoreVert, contentDescription = stringResource(R.string.options), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Header button to switch the feed layout; persists the choice to [MobilePrefs]. */
@Composable
fun FeedLayoutButton() {
    val context = LocalContext.current
    val prefs = MobilePrefs.instance(context)
    // Plain remember: the menu's open state is lost on configuration change.
    val open = remember { mutableStateOf(false) }
    // first throws if the stored layout has no entry in LAYOUT_OPTIONS, so every value
    // prefs.feedLayout can return needs an entry there.
    val current = LAYOUT_OPTIONS.first { it.layout == prefs.feedLayout }
    Box {
        IconButton(onClick = { open.value = true }) {
            Icon(current.icon, contentDescription = stringResource(R.string.mobile_layout))
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            LAYOUT_OPTIONS.forEach { option ->
                DropdownMenuItem(
                    text = { Text(stringResource(option.labelRes)) },
                    leadingIcon = { Icon(option.icon, contentDescription = null) },
                    trailingIcon = {
                        if (option.layout == prefs.feedLayout) {
                            Icon(Icons.Outlined.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                        }
                    },
                    onClick = {
                        prefs.updateFeedLayout(option.layout)
                        open.value = false
                    },
                )
            }
        }
    }
}

/**
 * List order is the order shown in the menu.
 */
private val LAYOUT_OPTIONS = listOf(
    LayoutOption(FeedLayout.LIST, R.string.mobile_layout_list, Icons.Outlined.ViewAgenda),
    LayoutOption(FeedLayout.COMPACT, R.string.mobile_layout_compact, Icons.AutoMirrored.Outlined.ViewList),
    LayoutOption(FeedLayout.GRID, R.string.mobile_layout_grid, Icons.Outlined.GridView),
    LayoutOption(FeedLayout.CAROUSEL, R.string.mobile_layout_carousel, Icons.Outlined.ViewCarousel),
)

/**
 * Renders a [FeedState] as one [LazyVerticalGrid] over all of its rows, or as shelves
 * ([VideoShelves]) for the carousel layout when there is more than one row.
 *
 * @param layout which presentation to draw; defaults to the persisted [MobilePrefs] choice.
 * @param scrollToTop bump request to scroll the feed to the top (see [ScrollToTopEffect]).
 */
@Composable
fun FeedView(
    feed: FeedState,
    actions: VideoActions,
    modifier: Modifier = Modifier,
    layout: FeedLayout = MobilePrefs.instance(LocalContext.current).feedLayout,
    header: (@Composable () -> Unit)? = null,
    scrollToTop: ScrollToTopRequest? = null,
) {
    // The grid state below is only remembered on the grid path, so crossing this condition
    // recreates it, and the grid starts at the top.
    if (layout == FeedLayout.CAROUSEL && feed.rows.size > 1) {
        // Carousel layout with several rows: draw them as shelves.
        VideoShelves(feed, actions, modifier, onLastRowReached = { feed.rows.lastOrNull()?.lastVideo?.let(actions.onScrollEnd) }, header = header, scrollToTop = scrollToTop)
        return
    }

    // One LazyVerticalGrid over the whole feed rather than one grid per row. contentType
    // lets grid cells of the same shape reuse composables; section titles scroll away
    // with their row.
    val gridState = rememberLazyGridState()
    // Both the index and the offset must be zero. When a header is present, it is item 0.
    ScrollToTopEffect(scrollToTop, isAtTop = { gridState.firstVisibleItemIndex == 0 && gridState.firstVisibleItemScrollOffset == 0 }) {
        gridState.animateScrollToItem(0)
    }
    // The next page of the last row is asked for when the grid nears its end.
    EndReachedEffect(
        lastVisibleIndex = { gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 },
        total = { gridState.layoutInfo.totalItemsCount },
        onEndReached = { feed.rows.lastOrNull()?.lastVideo?.let(actions.onScrollEnd) },
    )
    // A single-row carousel falls back to the list layout.
    val effective = if (layout == FeedLayout.CAROUSEL) FeedLayout.LIST else layout
    val multiRow = feed.rows.size > 1
    // No extra spacing for compact rows, since each compact card already pads itself 6dp top and
    // bottom.
    val itemSpacing = if (effective == FeedLayout.COMPACT) 0.dp else 4.dp
    LazyVerticalGrid(
        columns = GridCells.Adaptive(minSize = 160.dp),
        state = gridState,
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(itemSpacing),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (header != null) {
            // The header and the section titles span the full line, so they never share a line
            // with cards.
            item(span = { GridItemSpan(maxLineSpan) }, contentType = "header") { header() }
        }
        for (row in feed.rows) {
            // Read once per row while the grid content is built. key(revision) below recreates
            // each card when the row's revision changes, dropping any state the card remembered.
            val revision = row.revision
            // Shelves are labeled only when the feed has more than one row; a single-row
            // feed is one unlabeled grid.
            if (multiRow && !row.title.isNullOrBlank()) {
                item(span = { GridItemSpan(maxLineSpan) }, contentType = "title") {
                    SectionHeader(row.title!!, row.isSubscriptionRow)
                }
            }
            // Items are identified by index only, with no key, so inserting items shifts which
            // slot each item lands in.
            items(
                // Items are looked up from the row on each call rather than captured.
                row.items.size,
                span = { index -> spanOf(this, row.items[index], row.isShorts, effective) },
                // Shorts measure/arrange very differently, so keeping the contentTypes is
                // what lets the grid reuse slot layout only where it is actually the same.
                contentType = { index -> contentTypeOf(row.items[index], effective) },
            ) { index ->
                key(revision) {
                    FeedItem(row.items[index], row.isShorts, effective, actions)
                }
            }
        }
        // Always the last item and full width, even when every row is empty.
        item(span = { GridItemSpan(maxLineSpan) }) { NavigationBarSpacer() }
    }
}

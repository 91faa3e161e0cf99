package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.theme.NaviTextSecondary

/**
 * Order [sections] by the [order] of [BrowseSection.id] values. Sections whose id
 * is absent from [order] keep their relative order and are appended at the end; ids
 * in [order] that match no section are simply ignored.
 */
fun orderSections(sections: List<BrowseSection>, order: List<Int>): List<BrowseSection> {
    val (withPref, withoutPref) = sections.partition { it.id in order }
    // order.indexOf is a linear scan per comparison key, so with order [3, 1] and sections 1, 2, 3
    // the result is 3, 1, 2, with section 2 appended after.
    val ordered = withPref.sortedBy { order.indexOf(it.id) }
    return ordered + withoutPref
}

/**
 * Vertical "More" list with optional reorder mode for the ordinary sections. Settings
 * (section id 11) stays a fixed group at the bottom — it is rendered in its own block
 * below the draggable sections (hidden while reordering), is never reordered by
 * dragging and is excluded from the submitted order.
 *
 * While dragging, the row is translated and highlighted, it swaps with a neighbour once it
 * crosses that neighbour's midpoint, and [onOrderChanged] is called when the drag ends.
 */
@Composable
fun MoreList(
    sections: List<BrowseSection>,
    isReordering: Boolean,
    onClick: (BrowseSection) -> Unit,
    onLongClick: (BrowseSection) -> Unit,
    onOrderChanged: (List<Int>) -> Unit
) {
    // Section id 11 is Settings.
    val (settings, others) = sections.partition { it.id == 11 }

    // `others` is immutable; dragging reorders this live mutable copy.
    val items = remember { mutableStateListOf<BrowseSection>().apply { addAll(others) } }
    // Null means no drag is in progress; the synced effect below skips refreshing while it is set.
    val draggingId = remember { mutableStateOf<Int?>(null) }
    val dragOffset = remember { mutableFloatStateOf(0f) }

    val listState = rememberLazyListState()
    val haptic = LocalHapticFeedback.current

    // Keep `items` in sync with the rendered (non-settings) `others` between drags,
    // without clobbering an in-progress drag.
    val othersKeys = others.map { it.id }
    // The effect restarts only when the list of ids changes, so sections that change in other
    // fields but keep the same ids do not refresh `items`.
    LaunchedEffect(othersKeys) {
        if (draggingId.value == null) {
            items.clear()
            items.addAll(others)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(vertical = 8.dp)
    ) {
        if (isReordering) {
            // String keys cannot collide with the Int section ids used as keys below.
            item(key = "hint") {
                Text(
                    text = stringResource(R.string.more_reorder_hint),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = NaviTextSecondary,
                    fontSize = 12.sp
                )
            }
        }

        // Draggable, orderable sections.
        itemsIndexed(items = items, key = { _, section -> section.id }) { index, _ ->
            MoreListItemContent(this, index, items, isReordering, draggingId, dragOffset, onLongClick, onClick, onOrderChanged, items, haptic, listState)
        }

        // Fixed Settings block, below a visual divider. Never draggable, never part
        // of the submitted order.
        if (settings.isNotEmpty() && !isReordering) {
            item(key = "divider") {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    thickness = 1.dp,
                    color = Color(0x22FFFFFF)
                )
            }
            // Keys are the settings ids, which never overlap the ids in `items` because both come
            // from one partition.
            items(settings.size, key = { i -> settings[i].id }) { i ->
                MoreListItemContent(this, i, settings, false, draggingId, dragOffset, onLongClick, onClick, onOrderChanged, items, haptic, listState)
            }
        }
    }
}

internal fun moveItem(items: SnapshotStateList<BrowseSection>, fromIndex: Int, toIndex: Int) {
    // Out-of-range or equal indices are ignored rather than throwing.
    if (fromIndex == toIndex || fromIndex !in items.indices || toIndex !in items.indices) return
    items.add(toIndex, items.removeAt(fromIndex))
}

// Also called on cancel, so swaps already made during a cancelled drag are still submitted.
internal fun commitOrder(onOrderChanged: (List<Int>) -> Unit, items: List<BrowseSection>) {
    // Submit only ordinary sections (exclude settings), preserving the current order.
    onOrderChanged(items.map { it.id })
}

internal fun handleDrag(
    items: SnapshotStateList<BrowseSection>,
    listState: LazyListState,
    haptic: HapticFeedback,
    draggingId: MutableState<Int?>,
    dragOffset: MutableFloatState,
    delta: Float,
) {
    val id = draggingId.value ?: return
    dragOffset.floatValue += delta
    // Looked up by id on every delta because each swap changes the dragged row's index.
    val currentIndex = items.indexOfFirst { it.id == id }
    val visible = listState.layoutInfo.visibleItemsInfo
    if (dragOffset.floatValue > 0 && currentIndex < items.lastIndex) {
        val nextId = items[currentIndex + 1].id
        val nextItem = visible.firstOrNull { it.key == nextId }
        // A neighbour that is not laid out has no size to compare against, so the row cannot
        // pass it until it scrolls into view.
        if (nextItem == null) return
        // Swap at half the neighbour's height: with a 100 px neighbour, an offset of 60 swaps.
        if (dragOffset.floatValue > nextItem.size / 2f) {
            moveItem(items, currentIndex, currentIndex + 1)
            // Rebases the offset on the row's new slot so it stays under the finger; 60
            // becomes -40 after passing a 100 px neighbour.
            dragOffset.floatValue -= nextItem.size
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    } else if (dragOffset.floatValue < 0 && currentIndex > 0) {
        val prevId = items[currentIndex - 1].id
        val prevItem = visible.firstOrNull { it.key == prevId }
        if (prevItem == null) return
        if (-dragOffset.floatValue > prevItem.size / 2f) {
            moveItem(items, currentIndex, currentIndex - 1)
            // Mirror of the downward case: -60 becomes 40 after passing a 100 px neighbour
            // above.
            dragOffset.floatValue += prevItem.size
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }
}

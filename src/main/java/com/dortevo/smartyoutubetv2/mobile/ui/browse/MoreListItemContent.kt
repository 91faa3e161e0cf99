/*
 * Renders one row of a reorderable list of browse sections, together with that row's reorder
 * controls. MoreListItemContent builds a ListItem and places ReorderControls in its trailing slot
 * only while isReordering is true; in that mode the row's own click and long-click are disabled.
 * Every row shares draggingId and dragOffset, and the row whose section id matches draggingId is
 * drawn on top, shifted by dragOffset and recolored. The up and down buttons and the drag handle
 * change the shared SnapshotStateList through moveItem or handleDrag, then pass onOrderChanged and
 * the list to commitOrder.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.zIndex
import androidx.compose.material3.Text

/**
 * Reorder controls of one row. index is this row's position in items, and draggingId
 * and dragOffset are shared by all rows.
 */
@Composable
internal fun ReorderControls(
    index: Int,
    items: SnapshotStateList<BrowseSection>,
    section: BrowseSection,
    draggingId: MutableState<Int?>,
    dragOffset: MutableFloatState,
    listState: LazyListState,
    haptics: HapticFeedback,
    onOrderChanged: (List<Int>) -> Unit
) {
    Row(
        verticalAlignment = Alignment.Top
    ) {
        // Disabled on the first row, so moveItem never receives a target of -1; for index 3 it
        // calls moveItem(items, 3, 2).
        IconButton(
            onClick = {
                moveItem(items, index, index - 1)
                commitOrder(onOrderChanged, items)
            },
            enabled = index > 0
        ) {
            MoreListSlots.moveUpIcon()
        }
        // Disabled on the last row; with five items lastIndex is 4, so only rows 0 to 3 can move
        // down.
        IconButton(
            onClick = {
                moveItem(items, index, index + 1)
                commitOrder(onOrderChanged, items)
            },
            enabled = index < items.lastIndex
        ) {
            MoreListSlots.moveDownIcon()
        }
        // The pointerInput is keyed on section.id, so the gesture detector restarts whenever this
        // slot shows a different section and never keeps callbacks that captured the old id.
        Icon(
            imageVector = Icons.Default.DragHandle,
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .pointerInput(section.id) {
                    // Start marks this section as dragged and zeroes the offset. Each move
                    // consumes the pointer change and passes only the vertical delta to
                    // handleDrag. End and cancel both clear the shared state and commit, so a
                    // cancelled drag still reports any moves it has already made in items.
                    detectDragGestures(
                        onDragStart = {
                            draggingId.value = section.id
                            dragOffset.floatValue = 0f
                            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                        },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            handleDrag(items, listState, haptics, draggingId, dragOffset, dragAmount.y)
                        },
                        onDragEnd = {
                            draggingId.value = null
                            dragOffset.floatValue = 0f
                            commitOrder(onOrderChanged, items)
                        },
                        onDragCancel = {
                            draggingId.value = null
                            dragOffset.floatValue = 0f
                            commitOrder(onOrderChanged, items)
                        }
                    )
                }
        )
    }
}

/**
 * Reads its row from items but hands itemsState to the controls, which mutate it; index must be
 * valid for items.
 */
@Composable
internal fun MoreListItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<BrowseSection>,
    isReordering: Boolean,
    draggingId: MutableState<Int?>,
    dragOffset: MutableFloatState,
    onLongClick: (BrowseSection) -> Unit,
    onClick: (BrowseSection) -> Unit,
    onOrderChanged: (List<Int>) -> Unit,
    itemsState: SnapshotStateList<BrowseSection>,
    haptics: HapticFeedback,
    listState: LazyListState
) {
    val item = items[index]
    val id = item.id
    // Rows compare against the shared draggingId, so changing it recomposes every row, and
    // whichever row matches becomes the dragged one.
    val isDragging = id == draggingId.value

    // The dragged item skips placement animation, is drawn above the others and follows the drag offset
    val itemModifier = Modifier
        .then(
            if (isDragging) Modifier
            else with (scope) { Modifier.animateItem() }
        )
        .zIndex(if (isDragging) 1f else 0f)
        .graphicsLayer(
            remember<GraphicsLayerScope.() -> Unit>(isDragging) {
                {
                    // The lambda is rebuilt only when isDragging flips, and dragOffset is read
                    // inside the layer block, so offset changes during a drag update translation
                    // at draw time rather than recomposing the row.
                    translationY = if (isDragging) dragOffset.floatValue else 0f
                }
            }
        )
        .combinedClickable(
            enabled = !isReordering,
            onClick = { onClick(item) },
            onLongClick = { onLongClick(item) }
        )

    // With trailingContent null outside reorder mode, no controls are composed and no drag handle
    // exists.
    ListItem(
        modifier = itemModifier,
        headlineContent = ItemHeadline(item),
        leadingContent = ItemLeading(item),
        trailingContent = if (!isReordering) null else ReorderContent(
            index,
            onOrderChanged,
            itemsState,
            item,
            haptics,
            draggingId,
            dragOffset,
            listState
        ),
        colors = if (isDragging) {
            // The raised container color sets the dragged row apart from the rows it passes over.
            ListItemDefaults.colors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
            )
        } else {
            ListItemDefaults.colors()
        }
    )
}

/**
 * A null title shows as empty text.
 */
private fun ItemHeadline(section: BrowseSection): @Composable () -> Unit = { Text(section.title.orEmpty()) }

/**
 * SectionIconContent returns a composable lambda, which is invoked immediately inside this
 * wrapper.
 */
private fun ItemLeading(section: BrowseSection): @Composable () -> Unit = { SectionIconContent(section, false)() }

/** The reorder controls (up, down, drag handle) of one row. */
private fun ReorderContent(
    index: Int,
    onOrderChanged: (List<Int>) -> Unit,
    items: SnapshotStateList<BrowseSection>,
    section: BrowseSection,
    haptics: HapticFeedback,
    draggingId: MutableState<Int?>,
    dragOffset: MutableFloatState,
    listState: LazyListState,
): @Composable () -> Unit = { ReorderControls(index, items, section, draggingId, dragOffset, listState, haptics, onOrderChanged) }

package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.zIndex

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection

@Composable
internal fun MoreListItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<BrowseSection>,
    isReordering: Boolean,
    draggingIdDelegate: MutableState<Int?>,
    dragOffsetDelegate: MutableFloatState,
    onLongClick: (BrowseSection) -> Unit,
    onClick: (BrowseSection) -> Unit,
    onOrderChanged: (List<BrowseSection>) -> Unit,
    itemsState: SnapshotStateList<BrowseSection>,
    haptics: HapticFeedback,
    listState: LazyListState
) {
    // The index must lie within items, or this throws.
    val item = items[index]
    val id = item.id
    // No row is dragging while the id is null. Rows sharing an id would all count as dragged.
    val isDragging = id == draggingIdDelegate.value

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
                    // The offset is read inside the layer block, so drag movement updates only the
                    // layer without recomposing. The block is remembered per drag state and
                    // swapped only when the drag starts or ends.
                    translationY = if (isDragging) dragOffsetDelegate.floatValue else 0f
                }
            }
        )
        .combinedClickable(
            enabled = !isReordering,
            onClick = { onClick(item) },
            onLongClick = { onLongClick(item) }
        )

    // The reorder handle appears only while reordering, when clicks and long clicks are disabled.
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
            draggingIdDelegate,
            dragOffsetDelegate,
            listState
        ),
        colors = if (isDragging) {
            // The raised container colour marks the row being dragged.
            ListItemDefaults.colors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
            )
        } else {
            ListItemDefaults.colors()
        }
    )
}

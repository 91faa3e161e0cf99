package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DragHandle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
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

/**
 * One row of the reorderable section list. index is this row's position in items, and draggingId
 * and dragOffset are shared by all rows.
 */
@Composable
internal fun MoreListItemContent(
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
        // Disabled on the first row so moveItem never gets a target of -1.
        IconButton(
            onClick = {
                moveItem(items, index, index - 1)
                commitOrder(onOrderChanged, items)
            },
            enabled = index > 0
        ) {
            Icon(Icons.Default.KeyboardArrowUp, contentDescription = null)
        }
        // Disabled on the last row so the target never passes items.lastIndex.
        IconButton(
            onClick = {
                moveItem(items, index, index + 1)
                commitOrder(onOrderChanged, items)
            },
            enabled = index < items.lastIndex
        ) {
            Icon(Icons.Default.KeyboardArrowDown, contentDescription = null)
        }
        // Only this handle starts a drag, because pointerInput sits on the icon and not on the
        // Row.
        Icon(
            imageVector = Icons.Default.DragHandle,
            contentDescription = null,
            modifier = Modifier
                .padding(12.dp)
                .pointerInput(section.id) {
                    // Keyed on section.id so the gesture handler restarts when this row shows a
                    // different section. End and cancel both reset the shared drag state and
                    // commit, so moves made before a cancel are still reported.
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

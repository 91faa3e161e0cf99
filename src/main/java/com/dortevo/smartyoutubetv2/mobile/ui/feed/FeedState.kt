/*
 * Keeps feed rows as Compose snapshot state and applies VideoGroup updates, either into one grid
 * row (updateGrid) or into rows keyed by group id (updateRows), dispatching on each group's
 * action.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup

class FeedState {
    val rows = mutableStateListOf<VideoRowState>()
    var isLoading by mutableStateOf(false)

    /**
     * Also true when there are no rows at all, since all on an empty list returns true.
     */
    val isEmpty: Boolean get() = rows.all { it.items.isEmpty() }

    fun updateGrid(group: VideoGroup) {
        // The grid uses the first row whatever the group id, creating it from this group only when
        // no row exists.
        var rowState = rows.firstOrNull { true }
        if (rowState == null) {
             rowState = VideoRowState(group.id, group.title, group.isShorts)
             rows.add(rowState)
        }

        // Actions: 1 - clear then add, 2 - remove, 3 - remove author, 4 - sync
        when (group.action) {
            VideoGroup.ACTION_REMOVE -> rowState.remove(group)
            VideoGroup.ACTION_REMOVE_AUTHOR -> rowState.removeAuthor(group)
            VideoGroup.ACTION_SYNC -> rowState.sync(group)
            // Actions not matched here append the group only when it is non-empty.
            VideoGroup.ACTION_REPLACE -> {
                rowState.clear()
                if (!group.isEmpty) rowState.add(group)
            }
            else -> if (!group.isEmpty) rowState.add(group)
        }
    }

    fun updateRows(group: VideoGroup) {
        // Actions: 1 - drop the row (or all rows) then add, 2 - remove, 3 - remove author, 4 - sync
        when (group.action) {
            // Falls through to the add below: position -1 drops every row, and any other position
            // drops only the row with this id.
            VideoGroup.ACTION_REPLACE -> when (group.position) {
                -1 -> rows.clear()
                else -> rows.removeAll { it.id == group.id }
            }
            // Remove and sync touch only the row with this id and skip a missing one;
            // remove-author touches every row, and all three return early.
            VideoGroup.ACTION_REMOVE -> {
                findRow(group.id)?.remove(group)
                return
            }
            VideoGroup.ACTION_REMOVE_AUTHOR -> {
                rows.forEach { it.removeAuthor(group) }
                return
            }
            VideoGroup.ACTION_SYNC -> {
                findRow(group.id)?.sync(group)
                return
            }
        }

        // An empty group adds nothing, so an empty replace just drops rows.
        if (group.isEmpty) return
        val rowState: VideoRowState? = findRow(group.id)
        if (rowState == null) {
            val newState = VideoRowState(group.id, group.title, group.isShorts)
            newState.add(group)

            when (group.position) {
                -1 -> rows.add(newState)
                else -> when {
                    // Beyond rows.size the row is appended, for example position 5 with 3 rows
                    // lands at index 3.
                    group.position <= rows.size -> rows.add(group.position, newState)
                    else -> rows.add(newState)
                }
            }
        } else {
            rowState.add(group)
        }
    }

    fun clear() {
        rows.clear()
    }

    private fun findRow(id: Int): VideoRowState? = rows.find { it.id == id }
}

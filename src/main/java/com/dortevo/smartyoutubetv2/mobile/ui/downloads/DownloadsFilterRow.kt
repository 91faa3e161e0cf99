/*
 * Adds the All, Video and Audio chips as lazy-list items that share one MutableState<Filter>.
 * Clicking a chip writes its own value into that state. Each chip shows as selected only while the
 * state holds its value, so whatever reads the same state sees the change. filterChips wraps the
 * extension in a lambda so a LazyRow can take it directly as content.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState

// --- tabs ------------------------------------------------------------------
//
// Filter chips for All, Video and Audio; the selected one matches the current filter.

private fun LazyListScope.downloadsFilterRow(filterState: MutableState<Filter>) {
    // Each chip is its own lazy item, so the row lays them out one by one. All has no leading
    // icon, while Video and Audio show one.
    item {
        FilterChip(
            selected = filterState.value == Filter.ALL,
            onClick = { filterState.value = Filter.ALL },
            label = { Text("All") },
        )
    }
    item {
        FilterChip(
            selected = filterState.value == Filter.VIDEO,
            onClick = { filterState.value = Filter.VIDEO },
            leadingIcon = { Icon(Icons.Filled.Movie, contentDescription = null) },
            label = { Text("Video") },
        )
    }
    item {
        FilterChip(
            selected = filterState.value == Filter.AUDIO,
            onClick = { filterState.value = Filter.AUDIO },
            leadingIcon = { Icon(Icons.Filled.MusicNote, contentDescription = null) },
            label = { Text("Audio") },
        )
    }
}

/** The chips as the content of a LazyRow (see filterRowItem). */
internal fun filterChips(filterState: MutableState<Filter>): LazyListScope.() -> Unit = { downloadsFilterRow(filterState) }

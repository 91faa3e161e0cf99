/*
 * Builds a lazy-list item that shows a padded horizontal row of filter chips, all bound to one
 * shared filter state.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.downloads

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

internal fun filterRowItem(
    filter: MutableState<Filter>,
): @Composable LazyItemScope.() -> Unit {
    return {
        // This gives 16dp at the left and right ends and 8dp above and below the chips, with an
        // 8dp gap between chips.
        val contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
        val arrangement = Arrangement.spacedBy(8.dp)
        // Keyed on the state object, so the chip content is rebuilt only when a different
        // MutableState is passed, not when its value changes.
        val content = remember(filter) { filterChips(filter) }
        LazyRow(
            contentPadding = contentPadding,
            reverseLayout = false,
            horizontalArrangement = arrangement,
            content = content
        )
    }
}

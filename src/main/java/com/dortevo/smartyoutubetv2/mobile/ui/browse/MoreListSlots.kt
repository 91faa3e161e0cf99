/*
 * Supplies fixed pieces of list UI: a hint text row, up and down arrow icons with spoken labels,
 * and a divider row. Holding them as stored lambda values rather than functions gives callers one
 * stable instance to pass as slot content.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R

/*
 * Composable lambdas used by MoreList, each created once and reused.
 */
internal object MoreListSlots {
    /**
     * Typed as a LazyItemScope extension so it can be passed straight in as the content of a lazy
     * list item; the muted onSurfaceVariant color sets the hint apart from ordinary row text.
     */
    internal val dragHintItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.mobile_drag_hint),
            modifier = Modifier.padding(
                horizontal = 16.dp,
                vertical = 8.dp,
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    
    /**
     * The content description comes from resources, so screen readers announce the move action in
     * the device language rather than the arrow shape.
     */
    internal val moveUpIcon: @Composable () -> Unit = {
        Icon(Icons.Default.KeyboardArrowUp, contentDescription = stringResource(R.string.mobile_move_up))
    }
    
    /**
     * Mirrors moveUpIcon, with the opposite arrow and its own label.
     */
    internal val moveDownIcon: @Composable () -> Unit = {
        Icon(Icons.Default.KeyboardArrowDown, contentDescription = stringResource(R.string.mobile_move_down))
    }
    
    /**
     * The 8.dp vertical padding adds space above and below the line, matching the hint row's
     * vertical padding.
     */
    internal val dividerItem: @Composable LazyItemScope.() -> Unit = {
        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
    }
}

package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupData

/**
 * Renders the chip at index, which must be in range for items. It is selected when its id equals
 * group's id, and a tap passes that item to onSelect.
 */
internal class GroupHeaderChipItem(
    private val items: List<ChannelGroupData>,
    private val group: ChannelGroupData,
    private val onSelect: (ChannelGroupData) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val item = items[index]
        FilterChip(
            selected = item.id == group.id,
            onClick = { onSelect(item) },
            label = item.groupChipLabel(),
            leadingIcon = { Icon(Icons.Default.List, contentDescription = null) },
        )
    }
}

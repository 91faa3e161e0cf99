/*
 * Renders one list row per stored channel group so a single channel can be added to or removed
 * from each group. Each row shows the group headline, a pluralised channel count, a list icon and
 * a checkbox. The checkbox reflects the caller's member set of group ids, not the store. Tapping
 * the row runs the callback built by groupToggle, while the checkbox calls store.toggle directly,
 * both with the same group id and channel.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

/**
 * Because it implements the function type, an instance can be passed as lazy-list content; member
 * should hold the ids of groups that already contain the channel.
 */
internal class AddToGroupList(
    private val store: ChannelGroupsStore,
    private val channel: GroupChannel,
    private val context: Context,
    private val member: Set<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Read once so that the count, key and row lambdas all index the same list.
        val groups = store.groups
        // A null content type puts every row in one reuse pool; the count still includes groups
        // without an id, which then emit nothing.
        lazyColumn.items(
            count = groups.size,
            key = { groupKey(groups[it]) },
            contentType = { null },
        ) { index ->
            val group = groups[index]
            // Groups without an id can't be toggled, so they aren't shown
            val groupId = group.id ?: return@items
            ListItem(
                headlineContent = { ChannelGroupHeadline(group) },
                supportingContent = {
                    Text(
                        context.resources.getQuantityString(
                            R.plurals.mobile_groups_channels_count,
                            group.channels.size,
                            group.channels.size
                        )
                    )
                },
                modifier = Modifier.clickable(
                    onClick = groupToggle(
                        store = store,
                        id = groupId,
                        channel = channel
                    )
                ),
                leadingContent = { Icon(Icons.AutoMirrored.Filled.List, contentDescription = null) },
                trailingContent = {
                    Checkbox(
                        checked = member.contains(groupId),
                        onCheckedChange = {
                            store.toggle(
                                groupId = groupId,
                                channel = channel
                            )
                        }
                    )
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
        }
    }
}

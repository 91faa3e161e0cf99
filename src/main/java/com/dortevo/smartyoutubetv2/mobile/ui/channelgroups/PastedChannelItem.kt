/*
 * Lazy-list item that offers a pasted channel id as an addable entry. It is a ListItem with a fixed
 * headline and leading icon, shows the id as supporting text through PastedIdText, and runs
 * AddPastedChannel when clicked. All constructor values pass straight into that action, so the
 * store, group and query it changes are exactly the ones this item was built with.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R
import androidx.compose.ui.graphics.Color
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class PastedChannelItem(
    private val store: ChannelGroupsStore,
    private val groupId: String,
    private val all: List<GroupChannel>,
    private val pastedId: String,
    private val query: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The transparent container lets the sheet background show through.
        ListItem(headlineContent = { Text(stringResource(R.string.mobile_groups_add_pasted)) }, modifier = Modifier.clickable(onClick = AddPastedChannel(store, groupId, all, pastedId, query)),
            overlineContent = null, supportingContent = { PastedIdText(pastedId)() }, leadingContent = { Icon(Icons.Filled.Add, contentDescription = null) }, trailingContent = null,
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
    }
}

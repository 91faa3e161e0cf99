/*
 * Lazy-list item that offers a pasted channel id as an addable entry. It is a ListItem with shared
 * headline and leading content, shows the id as supporting text through PastedIdText, and runs
 * AddPastedChannel when clicked. All constructor values pass straight into that action, so the
 * store, group and query it changes are exactly the ones this item was built with.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class PastedChannelItem(
    private val store: ChannelGroupsStore,
    private val groupId: String,
    private val all: List<GroupChannel>,
    private val pastedId: String,
    private val query: MutableState<String>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        composer: Composer,
        i: Int,
    ) {
        // Skips redrawing when the masked flags equal 16 and the composer is skipping; otherwise
        // the item is rebuilt with a fresh click action.
        if ((i and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if ( isTraceInProgress()) {
            traceEventStart(1782640817, i, -1, "com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.AddChannelsSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChannelGroups.kt:556)")
        }
        // The supporting text is wrapped by rememberComposableLambda under the same key that
        // PastedIdText traces with, so the lambda is kept across recompositions. The transparent
        // container lets the sheet background show through.
        ListItem(headlineContent = ComposableSingletons.ChannelGroupsKt.lambda_31, modifier = Modifier.clickable(onClick = AddPastedChannel(store, groupId, all, pastedId, query)),
            overlineContent = null, supportingContent = rememberComposableLambda(1704134576, true,
                PastedIdText(pastedId), composer, 54), leadingContent = ComposableSingletons.ChannelGroupsKt.lambda_32, trailingContent = null,
            colors = ListItemDefaults.colors(containerColor = Color.Transparent), composer = composer, i = 27654, i2 = 420
        )

        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

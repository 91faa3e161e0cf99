/*
 * Wraps an add callback as a lazy-list item body that draws AddBubble; the item scope is not used.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class AddBubbleItem(
    private val onAddChannels: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        AddBubble(onAddChannels = onAddChannels)
    }
}

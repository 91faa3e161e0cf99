/*
 * Lazy-list item shown when there is nothing to list, with a message that depends on whether any
 * subscriptions were loaded at all. The text is centered across the full width with padding, and
 * uses the theme's muted color and body style.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel

internal class EmptyResultText(
    private val all: List<GroupChannel>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // An empty all list selects the no-subscriptions string, and any non-empty list selects
        // the no-results string. For example, with three loaded channels this item shows
        // no-results.
        Text(
            text = stringResource(if (all.isEmpty()) R.string.mobile_groups_no_subscriptions else R.string.mobile_no_results),
            modifier = Modifier.fillMaxWidth().padding(24.dp), color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center
        )
    }
}

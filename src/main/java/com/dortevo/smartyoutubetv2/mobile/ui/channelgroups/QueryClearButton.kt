/*
 * Composable trailing slot for the search field that shows a clear button only while the query is
 * non-empty. Clicking that button runs ClearQueryAction on the same query state. Because the query
 * is read inside the body, this slot recomposes whenever the query changes.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class QueryClearButton(
    private val query: MutableState<String>,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, i: Int) {
        // If the masked flags equal 2 and the composer is skipping, the previous output is reused
        // and no tracing happens.
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if ( isTraceInProgress()) {
            traceEventStart(1827982761, i, -1, "com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.AddChannelsSheet.<anonymous>.<anonymous>.<anonymous> (ChannelGroups.kt:547)")
        }

        if (getAddChannelsSheetQuery(query).isNotEmpty()) {
            IconButton(onClick = ClearQueryAction(query), content = ComposableSingletons.ChannelGroupsKt.lambda_30, composer = composer, i = 196608, i2 = 30)
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

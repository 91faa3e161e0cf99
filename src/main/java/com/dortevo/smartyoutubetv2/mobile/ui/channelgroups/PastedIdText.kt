/*
 * Composable content that shows the pasted channel id on a single line and cuts it with an
 * ellipsis when it is too long.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.text.style.TextOverflow

internal class PastedIdText(
    private val pastedId: String,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, i: Int) {
        // Skips the whole group when the masked flags equal 2 and the composer is skipping. The
        // trace calls below run only while tracing is on, and each start must be paired with an
        // end.
        if ((i and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if ( isTraceInProgress()) {
            traceEventStart(1704134576, i, -1, "com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.AddChannelsSheet.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChannelGroups.kt:564)")
        }
        Text(text = pastedId, maxLines = 1, overflow = TextOverflow.Ellipsis, composer = composer, i = 0, i2 = 3120, i3 = 120830
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Composable content that shows the pasted channel id on a single line and cuts it with an
 * ellipsis when it is too long.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channelgroups

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

internal class PastedIdText(
    private val pastedId: String,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = pastedId, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

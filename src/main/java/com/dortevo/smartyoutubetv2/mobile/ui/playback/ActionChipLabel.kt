/*
 * Renders an action's label as chip text limited to one line, so long labels never wrap.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ActionChipLabel(private val action: PlayerAction) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(text = action.label, maxLines = 1)
    }
}

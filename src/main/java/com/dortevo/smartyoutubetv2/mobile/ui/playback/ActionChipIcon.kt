/*
 * Draws a chip's leading icon at the standard filter-chip icon size, using the action's active
 * icon when the chip is active and its plain icon otherwise.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class ActionChipIcon(
    private val active: Boolean,
    private val action: PlayerAction
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No content description is given, so accessibility services treat the icon as decorative.
        Icon(
            imageVector = if (active) action.activeIcon else action.icon,
            contentDescription = null,
            modifier = Modifier.size(FilterChipDefaults.IconSize)
        )
    }
}

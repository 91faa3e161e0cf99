/*
 * Draws a bedtime glyph sized to FilterChipDefaults.IconSize so it fits as a filter chip icon. It
 * has no content description, so the chip's label carries the meaning.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Bedtime
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun SleepTimerIcon() {
    // No tint is given, so the icon takes the surrounding content color and changes along with it
    // when the chip restyles.
    Icon(
        imageVector = Icons.Outlined.Bedtime,
        contentDescription = null,
        modifier = Modifier.size(FilterChipDefaults.IconSize)
    )
}

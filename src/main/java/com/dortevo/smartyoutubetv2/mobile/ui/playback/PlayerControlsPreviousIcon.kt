/*
 * Draws the skip-previous glyph for the player controls at a fixed 36 dp, tinted white, with a
 * localized label as its content description.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.mobile.R

@Composable
internal fun PlayerControlsPreviousIcon() {
    Icon(
        Icons.Default.SkipPrevious,
        stringResource(R.string.mobile_previous),
        modifier = Modifier.size(36.dp),
        tint = Color.White
    )
}

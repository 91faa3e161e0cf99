/*
 * Draws the outlined video library glyph for the up next control in the player, tinted white, with
 * a localized content description.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

@Composable
internal fun PlayerControlsUpNextIcon() {
    Icon(
        Icons.Outlined.VideoLibrary,
        stringResource(R.string.mobile_up_next),
        tint = Color.White
    )
}

/*
 * Draws the outlined settings glyph used for quality in the player controls, tinted white, with a
 * localized content description.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

@Composable
internal fun PlayerControlsQualityIcon() {
    Icon(
        Icons.Outlined.Settings,
        stringResource(R.string.mobile_quality),
        tint = Color.White
    )
}

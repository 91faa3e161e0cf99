/*
 * Draws the close glyph for the mini player bar. Its localized content description lets
 * accessibility services announce it, and it sets no click handling of its own.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

@Composable
internal fun MiniPlayerBarCloseIcon() {
    Icon(
        Icons.Default.Close,
        contentDescription = stringResource(R.string.mobile_close_player)
    )
}

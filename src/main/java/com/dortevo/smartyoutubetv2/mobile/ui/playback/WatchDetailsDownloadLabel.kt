/*
 * Shows the localized download label as one line of text for the watch details screen.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

@Composable
internal fun WatchDetailsDownloadLabel() {
    // maxLines = 1 stops wrapping, and any overflow past the first line is cut off.
    Text(stringResource(R.string.mobile_download), maxLines = 1)
}

/*
 * Draws a bold, padded section heading for a row in the watch-page list.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoRowState

@Composable
internal fun LazyItemScope.RowTitle(mainRow: VideoRowState) {
    // A null row title falls back to the mobile_up_next string resource, so the heading always has
    // text.
    Text(
        text = mainRow.title ?: stringResource(R.string.mobile_up_next),
        modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 4.dp),
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}

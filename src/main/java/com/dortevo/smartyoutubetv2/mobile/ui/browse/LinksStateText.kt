/*
 * Shows one line of text naming the current link-handling state, choosing one of three string
 * resources by the State value.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.links.YouTubeLinks

@Composable
internal fun LinksStateText(
    linksState: MutableState<YouTubeLinks.State>
) {
    // There is no else branch, so this compiles only while these three branches cover every State
    // value.
    val text = when (linksState.value) {
        YouTubeLinks.State.ENABLED -> R.string.mobile_open_links_on
        YouTubeLinks.State.DISABLED -> R.string.mobile_open_links_off
        YouTubeLinks.State.TAKEN_BY_YOUTUBE -> R.string.mobile_open_links_youtube
    }

    Text(stringResource(text))
}

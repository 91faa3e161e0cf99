/*
 * Draws a row with a check mark when link handling is ENABLED, followed by a help button that sets
 * showLinksHelp to true when tapped.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment

import com.dortevo.smartyoutubetv2.mobile.links.YouTubeLinks

@Composable
internal fun LinksStateRow(
    showLinksHelp: MutableState<Boolean>,
    linksState: MutableState<YouTubeLinks.State>
) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // Only ENABLED shows the check, so DISABLED and TAKEN_BY_YOUTUBE show just the help
        // button.
        if (linksState.value == YouTubeLinks.State.ENABLED) {
            // With a null contentDescription, accessibility services treat the icon as decorative.
            Icon(Icons.Filled.Check, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        }
        IconButton(
            onClick = { showLinksHelp.value = true },
            content = BrowseScreenSlots.linksHelpIcon
        )
    }

}

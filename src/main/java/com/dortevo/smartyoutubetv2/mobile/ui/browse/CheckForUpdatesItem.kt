package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The whole row is clickable and runs the handler that checkForUpdatesAction returns for this
 * activity. No overline is shown.
 */
@Composable
internal fun LazyItemScope.CheckForUpdatesItem(
    activity: BrowseActivity
) {
    ListItem(
        modifier = Modifier.clickable(onClick = checkForUpdatesAction(activity)),
        headlineContent = BrowseScreenSlots.checkUpdatesTitle,
        supportingContent = BrowseScreenSlots.checkUpdatesSummary,
        leadingContent = BrowseScreenSlots.checkUpdatesIcon,
        overlineContent = null,
    )
}

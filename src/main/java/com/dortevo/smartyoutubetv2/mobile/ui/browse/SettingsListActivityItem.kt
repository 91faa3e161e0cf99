package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The whole row is clickable and runs the handler that settingsClickAction returns for this
 * activity. No overline is shown.
 */
@Composable
internal fun LazyItemScope.SettingsListActivityItem(
    activity: BrowseActivity
) {
    ListItem(
        modifier = Modifier.clickable(onClick = settingsClickAction(activity)),
        headlineContent = ComposableSingletonsBrowseScreenKt.lambda_7,
        supportingContent = ComposableSingletonsBrowseScreenKt.lambda_8,
        leadingContent = ComposableSingletonsBrowseScreenKt.lambda_9,
        overlineContent = null,
    )
}

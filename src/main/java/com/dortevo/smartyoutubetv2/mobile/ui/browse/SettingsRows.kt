/*
 * Builds the fixed rows of the settings list as Compose pieces: slot values for titles and icons,
 * a header row about opening video links, a footer with the app's own rows, and shared section and
 * row layouts. The header keeps the links state in remembered state, refreshes it each time the
 * screen resumes, and opens a help dialog through a separate flag. The header and the footer both
 * cast the local context to BrowseActivity, so they only work when composed inside that activity.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.HelpOutline
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.outlined.Wifi
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsItem
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.links.YouTubeLinks

// Values of BrowseScreenSlots: the rows' fixed texts and icons.
internal val WifiOnlyTitleText: @Composable () -> Unit = { Text(stringResource(R.string.mobile_wifi_only)) }
internal val WifiOnlySummaryText: @Composable () -> Unit = { Text(stringResource(R.string.mobile_wifi_only_summary)) }
/**
 * A null contentDescription makes accessibility services skip the icon, leaving the row's text as
 * what is read aloud.
 */
internal val WifiOnlyIcon: @Composable () -> Unit = { Icon(Icons.Outlined.Wifi, contentDescription = null) }
/**
 * Unlike the other icons here, this one carries a spoken label, the help string.
 */
internal val LinksHelpIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Outlined.HelpOutline, contentDescription = stringResource(R.string.mobile_help))
}
internal val OpenSettingsLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.mobile_open_settings)) }
/**
 * Wrapping the footer and header as LazyItemScope lambdas lets them be handed to a lazy list as
 * single items.
 */
internal val SettingsFooterItem: @Composable LazyItemScope.() -> Unit = { SettingsFooter() }
internal val SettingsHeaderItem: @Composable LazyItemScope.() -> Unit = { SettingsHeader() }
internal val CheckUpdatesTitleText: @Composable () -> Unit = { Text(stringResource(R.string.mobile_check_updates)) }
internal val CheckUpdatesSummaryText: @Composable () -> Unit = { Text(stringResource(R.string.mobile_check_updates_summary)) }
internal val CheckUpdatesIcon: @Composable () -> Unit = { Icon(Icons.Outlined.SystemUpdate, contentDescription = null) }

/** The row of the settings list that checks for updates. */
internal fun checkForUpdatesAction(activity: BrowseActivity): () -> Unit = CheckForUpdatesAction(activity)

/** Top of the settings list: whether video links open here, with help and the system page. */
@Composable
internal fun SettingsHeader() {
    // The `as` cast throws ClassCastException if the composition's context is anything other than
    // BrowseActivity.
    val activity = LocalContext.current as BrowseActivity
    // The initial value is read once when the header first enters composition; after that, only
    // the resume effect below brings in new values.
    val linksState = remember { mutableStateOf(YouTubeLinks.state(activity)) }
    val showLinksHelp = remember { mutableStateOf(false) }
    // LifecycleResumeEffect runs the effect from LinksStateResumeEffect on every resume of the
    // lifecycle, for example on returning from the system page. Because its key is Unit, it is
    // never restarted by recomposition.
    LifecycleResumeEffect(Unit, effects = LinksStateResumeEffect(activity, linksState))
    // Tapping the row opens the links settings, while the trailing content gets both states so its
    // help control can raise the dialog.
    ListItem(
        modifier = Modifier.clickable(onClick = OpenLinksSettingsAction(activity)),
        headlineContent = { Text(stringResource(R.string.mobile_open_links)) },
        supportingContent = { LinksStateText(linksState) },
        trailingContent = { LinksStateRow(showLinksHelp, linksState) },
    )
    // The confirm button clears the flag before opening the system page, so the dialog is already
    // gone when the user comes back.
    if (showLinksHelp.value) {
        AlertDialog(
            onDismissRequest = { showLinksHelp.value = false },
            text = { Text(stringResource(R.string.mobile_open_links_help)) },
            confirmButton = {
                TextButton(onClick = { showLinksHelp.value = false; YouTubeLinks.openSettings(activity) }, content = BrowseScreenSlots.openSettingsLabel)
            },
            dismissButton = { TextButton(onClick = { showLinksHelp.value = false }, content = BrowseScreenSlots.closeLabel) },
        )
    }
}

/** End of the app's own rows: Wi-Fi-only downloads, update check, backup and restore. */
@Composable
internal fun LazyItemScope.SettingsFooter() {
    // Same cast as in the header: this footer only works inside BrowseActivity.
    val activity = LocalContext.current as BrowseActivity
    Column {
        WifiOnlyDownloadsItem(activity)
        CheckForUpdatesItem(activity)
        // Export and import share one drawable and differ only in texts and in which activity
        // method they call.
        SettingsRow(stringResource(R.string.mobile_backup_export), stringResource(R.string.mobile_backup_export_summary), R.drawable.settings_backup) { activity.exportData() }
        SettingsRow(stringResource(R.string.mobile_backup_import), stringResource(R.string.mobile_backup_import_summary), R.drawable.settings_backup) { activity.importData() }
    }
}

/** A titled group of rows. */
@Composable
internal fun SettingsSection(titleRes: Int, content: @Composable ColumnScope.() -> Unit) {
    // The top padding of 8dp separates consecutive sections.
    Column(Modifier.padding(top = 8.dp)) {
        Text(
            stringResource(titleRes),
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        content()
    }
}

@Composable
internal fun SettingsRow(title: String, description: String, iconRes: Int, onClick: () -> Unit) {
    // When settingsIcon returns null for iconRes, `let` is skipped and the leading slot stays
    // empty.
    ListItem(
        modifier = Modifier.clickable(onClick = onClick),
        headlineContent = { Text(title) },
        supportingContent = { Text(description) },
        leadingContent = { settingsIcon(iconRes)?.let { Icon(it, contentDescription = null) } },
    )
}

@Composable
internal fun SettingsItemHeadline(item: SettingsItem) {
    Column {
        Text(item.title, style = MaterialTheme.typography.titleSmall)
        // A null description leaves only the title, so rows without a summary take one line.
        item.description?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

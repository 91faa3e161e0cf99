/*
 * Builds the pieces of the search list's rows: for recent searches from MobilePrefs and for
 * suggestion Tags, each factory returns a composable lambda to drop into a ListItem slot (headline
 * text, leading icon or trailing button), plus a key for a recent entry. Removing a recent search
 * writes straight to prefs. Editing a suggestion first pushes the tag's text through onQueryChange
 * and then requests focus, so the caller must attach the same FocusRequester to the query field.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.NorthWest
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.common.app.models.search.Tag
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

/** Header of the recent searches, with the action that clears them all. */
@Composable
internal fun RecentSearchesHeader(prefs: MobilePrefs) {
    // The clear button's click handler is whatever ClearRecentSearchesAction(prefs) returns, and
    // it is called again each time this slot recomposes.
    ListItem(
        headlineContent = { Text(stringResource(R.string.mobile_recent_searches), style = MaterialTheme.typography.titleSmall) },
        trailingContent = { TextButton(onClick = ClearRecentSearchesAction(prefs)) { Text(stringResource(R.string.mobile_clear)) } },
    )
}

/**
 * The key is the search text itself, so two equal entries would give equal keys.
 */
internal fun recentSearchKey(item: String): Any = item

internal fun recentSearchText(item: String): @Composable () -> Unit = { Text(item) }

/**
 * Kept as one shared val rather than a factory, because the icon depends on no item; its null
 * description leaves the row's text as the label.
 */
internal val RecentSearchIcon: @Composable () -> Unit = { Icon(Icons.Filled.History, contentDescription = null) }

/** Removes this one recent search. */
internal fun removeRecentSearchButton(prefs: MobilePrefs, item: String): @Composable () -> Unit = {
    IconButton(onClick = { prefs.removeRecentSearch(item) }) {
        // This button shows only an icon, so the description is its only label for accessibility.
        Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.mobile_remove))
    }
}

/**
 * Only the tag's text is shown; nothing else from the Tag reaches the row.
 */
internal fun suggestionText(item: Tag): @Composable () -> Unit = { Text(item.tag) }

/**
 * Shared like the recent-search icon, and decorative for the same reason.
 */
internal val SuggestionIcon: @Composable () -> Unit = { Icon(Icons.Filled.Search, contentDescription = null) }

/** Puts the suggestion into the field to go on typing. */
internal fun editSuggestionButton(onQueryChange: (String) -> Unit, item: Tag, focusRequester: FocusRequester): @Composable () -> Unit = {
    IconButton(onClick = { onQueryChange(item.tag); focusRequester.requestFocus() }) {
        // Like the remove button, this icon-only button is labelled by its description alone.
        Icon(Icons.Filled.NorthWest, contentDescription = stringResource(R.string.mobile_edit_query))
    }
}

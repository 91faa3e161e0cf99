/*
 * Emits the search screen's list rows into a LazyListScope: recent searches that match the typed
 * query, then suggestions from the UI state that match none of those recents. With a blank query
 * only the recents show, under a header. Tapping a row submits its text; long-pressing a
 * suggestion passes it to the presenter.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs

internal class SearchScreenLazyColumnContent(
    private val state: SearchUiState,
    private val prefs: MobilePrefs,
    private val onSubmit: (String) -> Unit,
    private val presenter: SearchPresenter,
    private val onQueryChange: (String) -> Unit,
    private val focusRequester: FocusRequester
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // Trimming means a query of only spaces counts as empty, so every recent search shows and
        // no suggestions do.
        val query = state.query.trim()
        // Matching is a case-insensitive substring test: query "cat" keeps "Funny Cats", and an
        // empty query keeps the whole list.
        val recent = prefs.recentSearches.filter { query.isEmpty() || it.contains(query, true) }

        if (recent.isNotEmpty() && query.isEmpty()) {
            scope.item { RecentSearchesHeader(prefs) }
        }

        // Rows are keyed by recentSearchKey so they keep their identity when the filtered list
        // changes.
        scope.items(recent, key = { recentSearchKey(it) }) { item ->
            ListItem(
                headlineContent = recentSearchText(item),
                leadingContent = RecentSearchIcon,
                trailingContent = removeRecentSearchButton(prefs, item),
                modifier = Modifier.clickable(onClick = remember(onSubmit, item) { { onSubmit(item) } })
            )
        }

        // Suggestions already present in the recent searches are not repeated
        val suggestions = if (query.isEmpty()) emptyList() else state.suggestions.filterNot { suggestion -> recent.any { it.equals(suggestion.tag, true) } }
        scope.items(suggestions) { item ->
            ListItem(
                headlineContent = suggestionText(item),
                leadingContent = SuggestionIcon,
                trailingContent = editSuggestionButton(onQueryChange, item, focusRequester),
                modifier = Modifier.combinedClickable(onLongClick = { presenter.onTagLongClicked(item) }, onClick = { onSubmit(item.tag) })
            )
        }
    }
}

package com.dortevo.smartyoutubetv2.mobile.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedContainer
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.playback.MiniPlayerBar

/**
 * Full-screen search.
 *
 * - **Editing** (initial, or anytime the field is focused): a search bar at the
 *   top + a list of search entries.
 * - **Results** (after a submit): the standard feed.
 */
@Composable
fun SearchScreen(
    state: SearchUiState,
    presenter: SearchPresenter,
    onQueryChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onVoice: () -> Unit,
    onBack: () -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    val prefs = MobilePrefs.instance(context)
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // Each new focus request moves focus to the search field while editing.
    LaunchedEffect(state.focusRequests) {
        // Keyed on the request counter, so each new request re-runs this even if editing never
        // changed. Requests made outside edit mode are ignored.
        if (state.isEditing) {
            // The field sits in the top bar, which is laid out only after the first composition.
            withFrameNanos { }
            focusRequester.requestFocus()
        }
    }

    // Leaving edit mode hides the keyboard and drops focus.
    LaunchedEffect(state.isEditing) {
        // This also runs on first composition, so a screen that opens outside edit mode starts
        // with the keyboard hidden.
        if (!state.isEditing) {
            keyboardController?.hide()
            focusManager.clearFocus()
        }
    }

    val actions = VideoActions(
        {
            // Each click or long click reports the item as selected first, so the presenter always
            // gets both calls in this order.
            presenter.onVideoItemSelected(it)
            presenter.onVideoItemClicked(it)
        },
        {
            presenter.onVideoItemSelected(it)
            presenter.onVideoItemLongClicked(it)
        },
        { presenter.onScrollEnd(it) },
    )

    // Full-screen: no window insets, content runs up under the status bar.
    Scaffold(
        topBar = {
            Surface(color = MaterialTheme.colorScheme.surface) {
                // Focusing the field sets isEditing, which swaps the results feed back to the
                // entry list.
                SearchBarRow(
                    onBack = onBack,
                    state = state,
                    focusRequester = focusRequester,
                    onSubmit = onSubmit,
                    onQueryChange = onQueryChange,
                    onVoice = onVoice,
                    presenter = presenter,
                )
            }
        },
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { inner ->
        Box(Modifier.padding(inner).fillMaxSize()) {
            // Results appear only after a submit and while not editing. Before any submit, or
            // whenever the field is focused again, the entry list shows instead.
            if (!state.isEditing && state.submittedQuery != null) {
                // Results: the standard feed (uses state.results).
                FeedContainer(
                    isLoading = state.results.isLoading,
                    isEmpty = state.results.isEmpty,
                    onRefresh = null,
                ) {
                    SearchFeedContent(state, actions)()
                }
            } else {
                // imePadding keeps the last entries above the soft keyboard while typing.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().imePadding(),
                ) {
                    SearchScreenLazyColumnContent(state, prefs, onSubmit, presenter, onQueryChange, focusRequester)(this)
                }
            }
            // Drawn after the content so it sits on top of it. Insets are zeroed for the Scaffold,
            // so the navigation bar padding is applied here.
            MiniPlayerBar(
                Modifier
                    .align(Alignment.BottomCenter)
                    .windowInsetsPadding(WindowInsets.navigationBars)
            )
        }
    }
}

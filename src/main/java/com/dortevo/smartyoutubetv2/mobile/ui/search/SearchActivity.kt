/*
 * Connects SearchScreen to SearchPresenter. The activity acts as the presenter's SearchView, and
 * each presenter callback writes into one SearchUiState that the screen reads. Typed text and
 * voice results flow back through changeQuery and submit to the presenter. The view is attached
 * before setContent, and onViewInitialized runs only after the content is set.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import com.dortevo.smartyoutubetv2.common.app.models.search.Tag
import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter
import com.dortevo.smartyoutubetv2.common.app.views.SearchView
import com.dortevo.smartyoutubetv2.common.prefs.GeneralData
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.base.ScreenActivity
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme

/**
 * Hosts [SearchScreen] for [SearchPresenter].
 */
class SearchActivity : ScreenActivity(), SearchView {
    private lateinit var presenter: SearchPresenter
    internal val state = SearchUiState()
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity starts. A missing or empty result list submits nothing.
     */
    private val voice = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { submit(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = SearchPresenter.instance(this)
        presenter.setView(this)
        setContent {
            SuperTubeTheme {
                SearchScreen(
                    state = state,
                    presenter = presenter,
                    onQueryChange = ::changeQuery,
                    onSubmit = ::submit,
                    onVoice = ::startVoice,
                    onBack = { finish() },
                )
            }
        }
        presenter.onViewInitialized()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Another activity may have become the presenter's view since then, so only the one still
        // attached tells the presenter it is gone.
        if (presenter.view === this) presenter.onViewDestroyed()
    }

    private fun changeQuery(text: String) {
        state.query = text
        presenter.onSearchTextChanged(text)
    }

    /** Runs a non-blank query and records it, unless search history is off. */
    private fun submit(text: String) {
        val query = text.trim()
        // For example, "  cats " runs as "cats", while blank input returns here before anything is
        // recorded or searched.
        if (query.isEmpty()) return
        if (GeneralData.instance(this).isSearchHistoryEnabled) MobilePrefs.instance(this).addRecentSearch(query)
        state.query = query
        state.submittedQuery = query
        state.isEditing = false
        presenter.onSearch(query)
    }

    private fun startVoice() {
        try {
            // Throws ActivityNotFoundException when no app can handle speech recognition; the user
            // then sees a short message instead.
            voice.launch(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM))
        } catch (e: ActivityNotFoundException) {
            MessageHelpers.showMessage(this, getString(R.string.mobile_search_voice_unavailable))
        }
    }

    override fun startSearch(query: String?) {
        if (query != null) {
            submit(query)
        } else {
            state.isEditing = true
            // A null query opens the editor instead of searching. Each increment is a new focus
            // request, so repeated calls still count even when isEditing is already true.
            state.focusRequests++
        }
    }

    override fun updateSearch(group: VideoGroup) = state.results.updateGrid(group)

    override fun updateSuggestions(tags: List<Tag>) {
        state.suggestions = tags
    }

    override fun clearSearch() = state.results.clear()

    override fun showProgressBar(show: Boolean) {
        state.results.isLoading = show
    }
}

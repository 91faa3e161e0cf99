/*
 * Drives SearchActivity under Robolectric and checks suggestions, results, paging, empty input and
 * the recent-search list. Each test resets SearchPresenter and clears stored recent searches, then
 * opens the screen through the presenter, with or without a query. The text field is found as the
 * one node that accepts text. Assertions go either to visible text or to MobilePrefs, where
 * submitted queries are kept.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.search

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dortevo.smartyoutubetv2.common.app.presenters.SearchPresenter
import com.dortevo.smartyoutubetv2.mobile.FavApp.settle
import com.dortevo.smartyoutubetv2.mobile.MobileApplication
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.resetApp
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.startedActivity
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class SearchScreenTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Resolved on each use, so it always uses the application of the current test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<MobileApplication>()
    private val prefs get() = MobilePrefs.instance(app)

    @Before fun setUp() {
        // Resetting the presenter and clearing recent searches keeps one test's queries out of the
        // next.
        resetApp(SearchPresenter::class.java)
        prefs.clearRecentSearches()
    }

    private fun open(query: String? = null): SearchActivity {
        SearchPresenter.instance(app).startSearch(query)
        // The screen comes from the activity the presenter started; settle then runs its pending
        // loads so results are in place.
        return (startedActivity() as SearchActivity).also { settle() }
    }

    /**
     * Only the search field accepts text input, so this matches one node.
     */
    private fun field() = compose.onNode(hasSetTextAction())

    @Test fun typingShowsSuggestions() {
        open()
        // A partial word is enough for a matching title to show as a suggestion.
        field().performTextInput("sourd")
        settle()
        compose.onNodeWithText("Sourdough Starter From Scratch").assertExists()
    }

    @Test fun submitShowsMatchesAndRecordsQuery() {
        open()
        field().performTextInput("saturn")
        field().performImeAction()
        settle()
        compose.onNodeWithText("Finding Saturn Tonight").assertExists()
        // The submitted query is saved as the only recent search.
        assertEquals(listOf("saturn"), prefs.recentSearches.toList())
    }

    @Test fun scrollEndLoadsNextPage() {
        val service = YouTubeServiceManager.instance().contentService
        // Both pages are fetched from the service first, so the test knows which title can only
        // come from the second page.
        val firstPage = service.getSearchObserve("e").blockingFirst()
        val nextTitle = service.continueGroupObserve(firstPage).blockingFirst().mediaItems[0].title
        open("e")
        val list = compose.onNode(hasScrollToIndexAction())
        // Scrolling to the last item of the first page should make the list ask for the next page.
        list.performScrollToIndex(firstPage.mediaItems.size - 1)
        settle()
        // Fails unless the second page's first title was added to the list.
        list.performScrollToNode(hasText(nextTitle))
    }

    @Test fun emptyQueryDoesNothing() {
        open()
        // Blank input submitted: nothing is stored and no empty-results message shows, so no
        // search ran.
        field().performTextInput("   ")
        field().performImeAction()
        settle()
        assertTrue(prefs.recentSearches.isEmpty())
        compose.onNodeWithText("Nothing here yet").assertDoesNotExist()
    }

    @Test fun noMatchShowsNoResults() {
        // A query with no matches shows the empty message.
        open("zzqx")
        compose.onNodeWithText("Nothing here yet").assertExists()
    }

    @Test fun recentSearchRemovedThenCleared() {
        // Added oldest first; the list keeps the newest first, so "bread" sits at index 0.
        prefs.addRecentSearch("rivers")
        prefs.addRecentSearch("stars")
        prefs.addRecentSearch("bread")
        open()
        compose.onNodeWithText("Recent searches").assertExists()
        // The first remove button drops "bread", leaving stars then rivers.
        compose.onAllNodesWithContentDescription("Remove")[0].performClick()
        assertEquals(listOf("stars", "rivers"), prefs.recentSearches.toList())
        // Clear empties the whole list.
        compose.onNodeWithText("Clear").performClick()
        assertTrue(prefs.recentSearches.isEmpty())
    }
}

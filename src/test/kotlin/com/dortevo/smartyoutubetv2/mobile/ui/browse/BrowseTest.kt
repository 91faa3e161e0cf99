/*
 * Drives the browse screen under Robolectric and checks what it holds and draws against direct
 * calls to the content service. FreshApp runs first (rule order 0), so the app's stores are reset
 * before the activity rule launches BrowseActivity. The @Before step then pumps the main looper
 * until loading settles. Helpers select a section on the UI thread, read item titles for a section
 * id from the activity's state, collect every page of a service listing, and clear the prefs
 * singleton so the next read comes from storage.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import com.dortevo.mediaserviceinterfaces.data.MediaGroup
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.FeedLayout
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class BrowseTest {
    /**
     * Order 0 puts this rule outside the activity rule, so its before() runs ahead of the
     * activity's creation.
     */
    @get:Rule(order = 0)
    val fresh = FreshApp()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<BrowseActivity>()
    private val service = YouTubeServiceManager.instance().contentService
    /**
     * A getter, so each read goes to the activity the rule currently holds.
     */
    private val state get() = rule.activity.state
    /**
     * A getter that calls instance() on each read, which matters once restartPrefs() has cleared
     * the cached instance.
     */
    private val prefs get() = MobilePrefs.instance(rule.activity)

    @Before
    fun loaded() = settle()

    /**
     * Twenty rounds of running queued main-looper tasks, a 50 ms sleep for background work and a
     * wait for Compose to go idle. That is at least one second of real time, giving asynchronous
     * loads several chances to post their results.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(50)
        rule.waitForIdle()
    }

    private fun str(id: Int) = rule.activity.getString(id)

    private fun open(id: Int) {
        // Maps the id to its position in the section list; if no section has that id, indexOfFirst
        // yields -1. The call runs on the UI thread, and settle() afterwards lets the new
        // section's content load.
        rule.runOnUiThread { rule.activity.selectSection(state.sections.indexOfFirst { it.id == id }, false) }
        settle()
    }

    /**
     * Flattens the section's feed rows into item titles in row order; the !! fails the test if the
     * section has no contents entry yet.
     */
    private fun titles(id: Int) = state.contents[id]!!.feed.rows.flatMap { row -> row.items.map { it.title } }

    /** All pages of a listing, as the service gives them. */
    private fun all(first: MediaGroup): List<String> {
        // Follows nextPageKey, blocking on each continuation, until a page has no key; the result
        // is every title in the order the service gives them.
        var page: MediaGroup? = first
        val result = mutableListOf<String>()
        while (page != null) {
            result += page.mediaItems.map { it.title }
            page = if (page.nextPageKey != null) service.continueGroupObserve(page).blockingFirst() else null
        }
        return result
    }

    /** Resets the prefs singleton, so the next read comes from storage as after a restart. */
    private fun restartPrefs() = MobilePrefs::class.java.getDeclaredField("instance").run {
        // The field is private and, since set() is given a null receiver, static: it is opened by
        // reflection and set to null.
        isAccessible = true
        set(null, null)
    }

    @Test
    fun homeShowsTheCatalog() {
        // Home is section id 0 and is the one selected after launch.
        assertEquals(0, state.selectedSectionId)
        val rows = service.homeObserve.blockingFirst()
        // Row titles, then all item titles, must equal the service's home rows in order; the node
        // check confirms the first item is rendered, not just held in state.
        assertEquals(rows.map { it.title }, state.contents[0]!!.feed.rows.map { it.title })
        assertEquals(rows.flatMap { row -> row.mediaItems.map { it.title } }, titles(0))
        rule.onNodeWithText(rows[0].mediaItems[0].title).assertExists()
    }

    @Test
    fun otherSectionShowsItsOwnContentAndPagesAtTheEnd() {
        open(14)
        val trending = all(service.trendingObserve.blockingFirst())
        val shown = titles(14)
        // At first only part of the listing is loaded: at least one item, fewer than the full
        // total, and a prefix of it.
        assertTrue(shown.size in 1 until trending.size)
        assertEquals(trending.subList(0, shown.size), shown)
        // Scrolling to the index just past the last loaded item reaches the end of the list; the
        // final assert requires three such rounds to load every page.
        repeat(3) {
            rule.onNode(hasScrollToIndexAction()).performScrollToIndex(titles(14).size)
            settle()
        }
        assertEquals(trending, titles(14))
    }

    @Test
    fun layoutChoiceSurvivesRestart() {
        rule.onNodeWithContentDescription(str(R.string.mobile_layout)).performClick()
        rule.onNodeWithText(str(R.string.mobile_layout_grid)).performClick()
        // The assert reads the layout back from storage, not from the instance the click updated.
        restartPrefs()
        assertEquals(FeedLayout.GRID, prefs.feedLayout)
    }

    @Test
    fun reorderedMoreListKeepsItsOrder() {
        rule.onNodeWithText(str(R.string.mobile_more)).performClick()
        rule.onNodeWithContentDescription(str(R.string.mobile_reorder)).performClick()
        // Section 11 is dropped from both lists. Pressing the second move-up control swaps the
        // first two ids and leaves the rest, so [a, b, c] becomes [b, a, c].
        val before = orderSections(state.secondarySections, prefs.sectionOrder).map { it.id }.filter { it != 11 }
        rule.onAllNodesWithContentDescription(str(R.string.mobile_move_up))[1].performClick()
        // Back leaves reorder mode and stays on the "more" list.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        settle()
        assertTrue(state.isMoreListShown)
        // No move-up controls remain, so reorder mode has ended.
        rule.onAllNodesWithContentDescription(str(R.string.mobile_move_up)).assertCountEquals(0)
        restartPrefs()
        val after = orderSections(state.secondarySections, prefs.sectionOrder).map { it.id }.filter { it != 11 }
        assertEquals(listOf(before[1], before[0]) + before.drop(2), after)
    }

    @Test
    fun settingsListItemsAndAboutOpens() {
        open(11)
        // Section 11 carries a settings list instead of a feed.
        val items = state.contents[11]!!.settings
        assertTrue(items.isNotEmpty())
        // No item may use the settings_cast or settings_afr drawables.
        assertTrue(items.none { it.imageResId == R.drawable.settings_cast || it.imageResId == R.drawable.settings_afr })
        val about = str(R.string.mobile_settings_about)
        // The sheet shows the app icon, which Robolectric's package manager only has when set.
        val app = rule.activity.application
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.RED))
        // The About row can lie below the visible part of the list, so it is scrolled into view
        // before the click.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(about))
        rule.onNodeWithText(about).performClick()
        settle()
        // The tagline belongs to the about sheet, so its presence shows the sheet opened.
        rule.onNodeWithText(str(R.string.mobile_about_tagline)).assertExists()
    }
}

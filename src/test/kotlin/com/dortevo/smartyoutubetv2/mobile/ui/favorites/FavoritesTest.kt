/*
 * Covers favorites: saving through a card's heart, folders, search within favorites, playing a
 * folder as a queue, the widget's list, and FavoritesStore's own rules. Compose's clock is
 * advanced by hand with autoAdvance off, so every wait steps the clock and the app in small
 * slices; until() gives up after 300 rounds. Before each test the stores are reset and the compact
 * layout is set. Tests then start BrowseActivity, often on the favorites section through the
 * open_section extra, and most checks read FavoritesStore directly.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.favorites

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.dortevo.smartyoutubetv2.common.app.models.playback.controllers.VideoLoaderController
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.FavApp
import com.dortevo.smartyoutubetv2.mobile.FavApp.app
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore
import com.dortevo.smartyoutubetv2.mobile.prefs.FeedLayout
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.browse.BrowseActivity
import com.dortevo.smartyoutubetv2.mobile.ui.playback.PlaybackActivity
import com.dortevo.smartyoutubetv2.mobile.widget.FavoritesWidgetService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class FavoritesTest {
    @get:Rule val rule = createEmptyComposeRule()

    private val store get() = FavoritesStore.instance(app)
    /**
     * Formats the string resource with args, as for the folder delete confirmation or the results
     * label.
     */
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun nodes(matcher: androidx.compose.ui.test.SemanticsMatcher): SemanticsNodeInteractionCollection = rule.onAllNodes(matcher)
    private fun shown(text: String) = nodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /** Steps the clock (the sheet's animation never settles under Robolectric) until [cond] holds. */
    private fun until(what: String, cond: () -> Boolean) {
        // The check comes first, so a condition that already holds costs no frames. Each failed
        // round advances 100 ms of compose time and one settle step; 300 rounds give up after 30 s
        // of compose time.
        repeat(300) { if (cond()) return; frames(); FavApp.settle(1) }
        error("Timed out waiting for $what")
    }
    private fun frames() = rule.mainClock.advanceTimeBy(100)
    private fun waitFor(text: String) = until(text) { shown(text) }
    /**
     * Waits for a match, steps one frame so layout is current, clicks the first or last match,
     * then gives the click five frames to take effect.
     */
    private fun tap(matcher: androidx.compose.ui.test.SemanticsMatcher, last: Boolean = false) {
        until("$matcher") { nodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        frames()
        nodes(matcher).run { if (last) onLast() else onFirst() }.performClick()
        repeat(5) { frames() }
    }
    private fun click(text: String) = tap(hasText(text) and hasClickAction())
    /**
     * Finds the field by the text it currently shows and replaces it with the new name.
     */
    private fun typeName(old: String, new: String) {
        nodes(hasSetTextAction() and hasText(old)).onFirst().performTextReplacement(new)
        repeat(5) { frames() }
    }

    /** Fresh stores; the compact layout, whose cards carry the heart. */
    @Before fun fresh() {
        // Turned off before any content starts, so compose time moves only through frames().
        rule.mainClock.autoAdvance = false
        FavApp.resetStores()
        MobilePrefs.instance(app).updateFeedLayout(FeedLayout.COMPACT)
    }

    /** Two catalog videos saved in the default folder (the newest first), then the Favorites section. */
    private fun openFavorites(): BrowseActivity {
        // A reset store holds one folder, which gets both videos.
        val folder = store.folders.first().id
        store.toggle(FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons"), folder)
        // Kayaking is saved last, so it is listed first.
        store.toggle(FavApp.video("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn"), folder)
        return FavApp.start { putExtra("open_section", FavoritesStore.SECTION_ID) }.get()
            .also { waitFor("Kayaking the Upper Gorge at Dawn") }
    }

    @Test fun heartAddsToFavoritesAndTheSectionListsIt() {
        val browse = FavApp.start()
        tap(hasContentDescription(str(R.string.mobile_save_to_favorites)) and hasClickAction())
        // The heart opens the folder sheet; toggling the first row saves the card's video, which
        // must then be the store's only video.
        tap(isToggleable())
        val saved = store.folders.first().videos.single()
        click(str(R.string.mobile_ok))
        BrowseActivity.requestSection(FavoritesStore.SECTION_ID)
        // The requested section is expected to show once the activity goes through a pause and
        // resume.
        browse.pause().resume()
        // The count label for one video shows that the favorites section is open.
        waitFor(app.resources.getQuantityString(R.plurals.mobile_videos_count, 1, 1))
        assertTrue(shown(saved.title!!))
    }

    @Test fun newFolderHoldsTheVideoThenRenameAndDelete() {
        openFavorites()
        click(str(R.string.mobile_new_folder))
        waitFor(str(R.string.mobile_name))
        typeName(str(R.string.mobile_name), "Trips")
        click(str(R.string.mobile_save))
        val trips = store.folders.single { it.name == "Trips" }
        // The heart's folder sheet, from the default folder: the new folder (last row) takes the video.
        click(str(R.string.mobile_favorites))
        tap(hasContentDescription(str(R.string.mobile_save_to_favorites)) and hasClickAction())
        tap(isToggleable(), last = true)
        // Only the top card's video, Kayaking, the newest, goes into the new folder.
        assertEquals(listOf("zx-2ItvJs-W"), store.folders.single { it.id == trips.id }.videos.map { it.videoId })
        click(str(R.string.mobile_ok))
        click("Trips")
        tap(hasContentDescription("Options"))
        click(str(R.string.mobile_rename))
        typeName("Trips", "Road trips")
        click(str(R.string.mobile_save))
        assertEquals("Road trips", store.folders.single { it.id == trips.id }.name)
        tap(hasContentDescription("Options"))
        click(str(R.string.mobile_delete))
        // Delete first asks for a confirmation that names the folder; the second delete click
        // confirms.
        waitFor(str(R.string.mobile_delete_folder_confirm, "Road trips"))
        click(str(R.string.mobile_delete))
        assertTrue(store.folders.none { it.id == trips.id })
        // With Trips gone, the default folder remains and still holds both videos: adding one to
        // Trips did not take it out.
        assertEquals(2, store.folders.single().videos.size)
    }

    @Test fun searchFilters() {
        openFavorites()
        // The search field is found by the hint text it shows while empty.
        typeName(str(R.string.mobile_search_favorites), "canyon")
        waitFor(str(R.string.mobile_results))
        assertTrue(shown("How Rivers Carve Canyons"))
        assertFalse(shown("Kayaking the Upper Gorge at Dawn"))
    }

    @Test fun playAllPlaysTheQueueInOrderAndACardTapStartsWithoutIt() {
        // Saturn is saved before openFavorites adds the other two, so newest first gives Kayaking,
        // Canyons, Saturn.
        store.toggle(FavApp.video("jY57UX7ybXw", "Finding Saturn Tonight"), store.folders.first().id)
        val browse = openFavorites() // Kayaking, Canyons, Saturn
        click(str(R.string.mobile_play_all))
        // Polls the browse activity's start requests until one appears.
        val started = FavApp.await("the player") { shadowOf(browse).nextStartedActivity }
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        // Building PlaybackActivity with the started intent hands the queue to the shared playback
        // presenter.
        Robolectric.buildActivity(PlaybackActivity::class.java, started).setup()
        val player = PlaybackPresenter.instance(app)
        val loader = player.getController(VideoLoaderController::class.java)
        assertEquals("zx-2ItvJs-W", loader.video.videoId)
        player.onNextClicked()
        player.onNextClicked()
        // Two Nexts step from Kayaking through Canyons to Saturn, third in the queue.
        assertEquals("jY57UX7ybXw", loader.video.videoId)
        // Canyons again from an ordinary card: Next is its first suggestion, not Saturn of the old queue.
        BrowsePresenter.instance(app).onVideoItemClicked(FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons"))
        // Waits for the metadata that carries the suggestions Next will use.
        FavApp.await("the suggestions") { loader.metadata }
        player.onNextClicked()
        assertEquals("zx-2ItvJs-W", loader.video.videoId)
    }

    @Test fun widgetListsFavoritesAndFollowsARemoval() {
        FavApp.start()
        val folder = store.folders.first().id
        store.toggle(FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons"), folder)
        store.toggle(FavApp.video("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn"), folder)
        val intent = Intent(app, FavoritesWidgetService::class.java)
        // The view factory comes from a created service, the way a widget host gets one.
        val factory = Robolectric.buildService(FavoritesWidgetService::class.java, intent).create().get().onGetViewFactory(intent)
        // Each call reloads the data, then inflates every row into a frame to read its title view,
        // so the list matches the store at call time.
        fun titles(): List<String> {
            factory.onDataSetChanged()
            return (0 until factory.count).map {
                factory.getViewAt(it).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.widget_item_title)!!.text.toString()
            }
        }
        assertEquals(listOf("Kayaking the Upper Gorge at Dawn", "How Rivers Carve Canyons"), titles())
        // Removes the video by id; the widget's next reload must no longer list it.
        store.removeEverywhere("zx-2ItvJs-W")
        assertEquals(listOf("How Rivers Carve Canyons"), titles())
        // A tap on the row opens SplashActivity with the row's watch URL, which plays that video.
        val browse = FavApp.start { action = Intent.ACTION_VIEW; data = android.net.Uri.parse("https://www.youtube.com/watch?v=m2Si-uasODh") }
        FavApp.await("the player") { shadowOf(browse.get()).nextStartedActivity }
        // The watch URL's video id is the one the player loads.
        assertEquals("m2Si-uasODh", PlaybackPresenter.instance(app).getController(VideoLoaderController::class.java).video.videoId)
    }

    @Test fun folderRules() {
        // A reset store has exactly one folder, and it has the default name.
        val default = store.folders.single()
        assertTrue(default.hasDefaultName)
        assertEquals(str(R.string.mobile_favorites), default.name)
        val v = FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons")
        // toggle returns true when it adds and false when it removes; after the second call the
        // video is no favorite anywhere.
        assertTrue(store.toggle(v, default.id))
        assertFalse(store.toggle(v, default.id))
        assertFalse(store.isFavorite("m2Si-uasODh"))
        // A blank name gives a folder with the default name. Renaming to blank restores the
        // default name, and other names are trimmed.
        val blank = store.createFolder("  ")
        assertTrue(blank.hasDefaultName)
        store.renameFolder(blank.id, "  ")
        assertEquals(default.name, store.folders.last().name)
        store.renameFolder(blank.id, " Music ")
        assertEquals("Music", store.folders.last().name)
        store.deleteFolder(blank.id)
        store.deleteFolder(default.id)
        // After both folders are deleted, a single default-named folder remains.
        assertTrue(store.folders.single().hasDefaultName)
        store.toggle(v, store.folders.single().id)
        // A backup merges by folder and adds only videos the folder lacks.
        assertEquals(0, store.importJson(store.exportJson()))
        // The pre-created folder keeps a name given to it across a restart.
        store.renameFolder(store.folders.single().id, "Saved")
        // resetStores makes the store read again from storage, so the name must have been saved.
        FavApp.resetStores()
        assertEquals("Saved", store.folders.single().name)
    }
}

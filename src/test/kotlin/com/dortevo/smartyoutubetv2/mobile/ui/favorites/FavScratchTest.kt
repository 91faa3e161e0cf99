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
import com.dortevo.smartyoutubetv2.common.app.models.data.Playlist
import com.dortevo.smartyoutubetv2.common.app.models.playback.controllers.VideoLoaderController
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
class FavScratchTest {
    @get:Rule val rule = androidx.compose.ui.test.junit4.createComposeRule()

    private val store get() = FavoritesStore.instance(app)
    private fun str(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun nodes(matcher: androidx.compose.ui.test.SemanticsMatcher): SemanticsNodeInteractionCollection = rule.onAllNodes(matcher)
    private fun shown(text: String) = nodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    private fun click(text: String) = nodes(hasText(text) and hasClickAction()).onFirst().performClick()
    private fun typeName(old: String, new: String) =
        nodes(hasSetTextAction() and hasText(old)).onFirst().performTextReplacement(new)

    /** Fresh stores; the compact layout, whose cards carry the heart. */
    @Before fun fresh() {
        FavApp.resetStores()
        MobilePrefs.instance(app).updateFeedLayout(FeedLayout.COMPACT)
    }

    /** Two catalog videos saved in the default folder (the newest first), then the Favorites section. */
    private fun openFavorites(): BrowseActivity {
        val folder = store.folders.first().id
        store.toggle(FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons"), folder)
        store.toggle(FavApp.video("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn"), folder)
        rule.setContent { com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme { FavoritesScreen(onLongClick = {}) } }
        waitFor("Kayaking the Upper Gorge at Dawn")
        return Robolectric.buildActivity(BrowseActivity::class.java).get()
    }

    @Test fun heartAddsToFavoritesAndTheSectionListsIt() {
        val browse = FavApp.start()
        val heart = hasContentDescription(str(R.string.mobile_save_to_favorites)) and hasClickAction()
        rule.waitUntil(15_000) { nodes(heart).fetchSemanticsNodes().isNotEmpty() }
        nodes(heart).onFirst().performClick()
        rule.waitUntil(5_000) { nodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        nodes(isToggleable()).onFirst().performClick()
        val saved = store.folders.first().videos.single()
        click(str(R.string.mobile_ok))
        BrowseActivity.requestSection(FavoritesStore.SECTION_ID)
        browse.pause().resume()
        waitFor(saved.title!!)
        assertTrue(shown(app.resources.getQuantityString(R.plurals.mobile_videos_count, 1, 1)))
    }

    @Test fun newFolderHoldsTheVideoThenRenameAndDelete() {
        openFavorites()
        rule.mainClock.autoAdvance = false
        nodes(hasContentDescription(str(R.string.mobile_save_to_favorites)) and hasClickAction()).onFirst().performClick()
        repeat(60) { rule.mainClock.advanceTimeByFrame() }
        println("SHEET " + nodes(hasText(str(R.string.mobile_save_in))).fetchSemanticsNodes().size)
        waitFor(str(R.string.mobile_save_in))
        // The sheet's button (the last root), not the folder chip behind the sheet.
        nodes(hasText(str(R.string.mobile_new_folder)) and hasClickAction()).onLast().performClick()
        waitFor(str(R.string.mobile_name))
        typeName(str(R.string.mobile_name), "Trips")
        click(str(R.string.mobile_save))
        val trips = store.folders.single { it.name == "Trips" }
        assertEquals(listOf("zx-2ItvJs-W"), trips.videos.map { it.videoId })
        click(str(R.string.mobile_ok))
        click("Trips")
        nodes(hasContentDescription("Options")).onFirst().performClick()
        click(str(R.string.mobile_rename))
        typeName("Trips", "Road trips")
        click(str(R.string.mobile_save))
        assertEquals("Road trips", store.folders.single { it.id == trips.id }.name)
        nodes(hasContentDescription("Options")).onFirst().performClick()
        click(str(R.string.mobile_delete))
        waitFor(str(R.string.mobile_delete_folder_confirm, "Road trips"))
        click(str(R.string.mobile_delete))
        assertTrue(store.folders.none { it.id == trips.id })
        assertEquals(2, store.folders.single().videos.size)
    }

    @Test fun searchFilters() {
        openFavorites()
        typeName(str(R.string.mobile_search_favorites), "canyon")
        waitFor(str(R.string.mobile_results))
        assertTrue(shown("How Rivers Carve Canyons"))
        assertFalse(shown("Kayaking the Upper Gorge at Dawn"))
    }

    @Test fun playAllOpensTheFirstAndNextGoesToTheSecond() {
        val browse = openFavorites()
        click(str(R.string.mobile_play_all))
        val started = FavApp.await("the player") { shadowOf(browse).nextStartedActivity }
        assertEquals(PlaybackActivity::class.java.name, started.component!!.className)
        assertEquals("zx-2ItvJs-W", Playlist.instance().current.videoId)
        val player = PlaybackPresenter.instance(app)
        val loader = player.getController(VideoLoaderController::class.java)
        assertEquals("zx-2ItvJs-W", loader.video.videoId)
        player.onNextClicked()
        assertEquals("m2Si-uasODh", loader.video.videoId)
    }

    @Test fun widgetListsFavoritesAndFollowsARemoval() {
        FavApp.start()
        val folder = store.folders.first().id
        store.toggle(FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons"), folder)
        store.toggle(FavApp.video("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn"), folder)
        val intent = Intent(app, FavoritesWidgetService::class.java)
        val factory = Robolectric.buildService(FavoritesWidgetService::class.java, intent).create().get().onGetViewFactory(intent)
        fun titles(): List<String> {
            factory.onDataSetChanged()
            return (0 until factory.count).map {
                factory.getViewAt(it).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.widget_item_title)!!.text.toString()
            }
        }
        assertEquals(listOf("Kayaking the Upper Gorge at Dawn", "How Rivers Carve Canyons"), titles())
        store.removeEverywhere("zx-2ItvJs-W")
        assertEquals(listOf("How Rivers Carve Canyons"), titles())
        // A tap on the row opens the app (the row template's SplashActivity) on the row's video.
        val fillInTag = Class.forName("com.android.internal.R\$id").getField("fillInIntent").getInt(null)
        val tap = factory.getViewAt(0).apply(app, FrameLayout(app)).getTag(fillInTag) as Intent
        val browse = FavApp.start { action = Intent.ACTION_VIEW; data = tap.data }
        FavApp.await("the player") { shadowOf(browse.get()).nextStartedActivity }
        assertEquals("m2Si-uasODh", PlaybackPresenter.instance(app).getController(VideoLoaderController::class.java).video.videoId)
    }

    @Test fun folderRules() {
        val default = store.folders.single()
        assertTrue(default.hasDefaultName)
        assertEquals(str(R.string.mobile_favorites), default.name)
        val v = FavApp.video("m2Si-uasODh", "How Rivers Carve Canyons")
        assertTrue(store.toggle(v, default.id))
        assertFalse(store.toggle(v, default.id))
        assertFalse(store.isFavorite("m2Si-uasODh"))
        val blank = store.createFolder("  ")
        assertTrue(blank.hasDefaultName)
        store.renameFolder(blank.id, "  ")
        assertEquals(default.name, store.folders.last().name)
        store.renameFolder(blank.id, " Music ")
        assertEquals("Music", store.folders.last().name)
        store.deleteFolder(blank.id)
        store.deleteFolder(default.id)
        assertTrue(store.folders.single().hasDefaultName)
        store.toggle(v, store.folders.single().id)
        // A backup merges by folder and adds only videos the folder lacks.
        assertEquals(0, store.importJson(store.exportJson()))
    }
}

/*
 * Opens channel and playlist screens through the app's presenters and checks what they render from
 * the test service's catalog. Before each test the supertube.state.dir property is pointed at a
 * new temp directory, and the two channel presenter singletons and the app stores are reset. Each
 * presenter or click asks the app to start an activity; startedActivity() builds it, and the test
 * then polls for titles for up to ten seconds. Card order is read from on-screen positions, and
 * the upload queue from the player's loader.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channel

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.playback.controllers.VideoLoaderController
import com.dortevo.smartyoutubetv2.common.app.presenters.ChannelPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.ChannelUploadsPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.FavApp
import com.dortevo.smartyoutubetv2.mobile.FavApp.app
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.resetApp
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.startedActivity
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelScreensTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Fetching nodes instead of asserting lets this be polled without throwing while nothing
     * matches.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(10_000) { shown(text) }
    /**
     * Requiring a click action skips plain text nodes with the same title; onFirst takes the first
     * match when there are several.
     */
    private fun click(m: SemanticsMatcher) = rule.onAllNodes(m and hasClickAction()).onFirst().performClick()

    @Before fun fresh() {
        System.setProperty("supertube.state.dir", Files.createTempDirectory("channel").toString())
        resetApp(ChannelPresenter::class.java, ChannelUploadsPresenter::class.java)
    }

    @Test fun channelPageShowsItsVideosAndSearchNarrowsThem() {
        ChannelPresenter.instance(app).openChannel(Video().apply { channelId = "UCFKRuIp3UFgNA4AMxSZSfod"; title = "River Tales"; isChannel = true })
        startedActivity()
        waitFor("Kayaking the Upper Gorge at Dawn")
        // Checked only after the first video has appeared, so it cannot pass just because nothing
        // had rendered yet.
        assertFalse(shown("Finding Saturn Tonight"))
        // The first text field is taken as the search box; replacing its text and firing the IME
        // action submits "canyon".
        rule.onAllNodes(hasSetTextAction()).onFirst().apply { performTextReplacement("canyon"); performImeAction() }
        waitFor("How Rivers Carve Canyons")
        // A wait rather than an assert, since the results replace the earlier list asynchronously.
        rule.waitUntil(10_000) { !shown("Kayaking the Upper Gorge at Dawn") }
    }

    /** Titles of the cards on screen, top to bottom and left to right. */
    private fun order(vararg titles: String) = titles.sortedWith(compareBy({ y(it) }, { x(it) }))
    private fun y(t: String) = rule.onAllNodes(hasText(t)).onFirst().fetchSemanticsNode().positionInRoot.y
    private fun x(t: String) = rule.onAllNodes(hasText(t)).onFirst().fetchSemanticsNode().positionInRoot.x

    @Test fun watchLaterCardOfPlaylistsOpensNewestFirstAndTheOrderButtonReverses() {
        val service = YouTubeServiceManager.instance().mediaItemService
        // Both videos go into the "WL" playlist through the service, in a known order.
        service.addToPlaylistObserve("WL", "m2Si-uasODh").blockingAwait() // How Rivers Carve Canyons
        service.addToPlaylistObserve("WL", "jY57UX7ybXw").blockingAwait() // Finding Saturn Tonight, added last
        val browse = FavApp.start()
        click(hasText(app.getString(R.string.mobile_more)))
        click(hasText(app.getString(R.string.mobile_section_playlists)))
        waitFor("Watch later")
        click(hasText("Watch later"))
        // The browse activity is paused and stopped before the activity its last click asked for
        // is built.
        browse.pause().stop()
        startedActivity()
        waitFor("How Rivers Carve Canyons")
        waitFor("Finding Saturn Tonight")
        // Before any toggle, the video added last comes first.
        assertEquals(listOf("Finding Saturn Tonight", "How Rivers Carve Canyons"), order("How Rivers Carve Canyons", "Finding Saturn Tonight"))
        click(hasContentDescription("Newest first"))
        // After the toggle Canyons leads; the shown check keeps positions from being read while
        // the list is still being redrawn.
        rule.waitUntil(10_000) { shown("Finding Saturn Tonight") && order("How Rivers Carve Canyons", "Finding Saturn Tonight")[0] == "How Rivers Carve Canyons" }
    }

    @Test fun uploadsQueueHoldsEveryLoadedPage() {
        // Nine ids, one more than the eight cards of the first page, so the ninth, dF_n9yy6XDm,
        // can only come from a second page.
        val ids = listOf("zx-2ItvJs-W", "m2Si-uasODh", "gMy67z6KSsA", "hgfRv08xCGH", "uM638rOSI0c", "kGrzPIPS6nU", "ztA-Fnd60qT", "0KGdknw_tNs", "dF_n9yy6XDm")
        ids.forEach { YouTubeServiceManager.instance().mediaItemService.addToPlaylistObserve("WL", it).blockingAwait() }
        // Oldest first keeps the playlist in the order added, so the ninth card is the last id
        // above.
        MobilePrefs.instance(app).updateWatchLaterNewestFirst(false)
        // The playlist is opened through the uploads presenter by the id VLWL.
        ChannelUploadsPresenter.instance(app).openChannel(Video().apply { channelId = "VLWL"; title = "Watch later" })
        startedActivity()
        waitFor("Kayaking the Upper Gorge at Dawn")
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(7)
        // The second page comes at the end of the first; its card is then scrolled into view.
        rule.waitUntil(10_000) { runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToIndex(8) }.isSuccess && shown("Sourdough Starter From Scratch") }
        // The eighth card ends the first page; Next goes on to the second page, not to a suggestion.
        click(hasText("Knife Skills Every Cook Needs"))
        val player = PlaybackPresenter.instance(app)
        player.onNextClicked()
        // Next from the eighth card must load the ninth id, so the playback queue includes the
        // page loaded later.
        assertEquals("dF_n9yy6XDm", player.getController(VideoLoaderController::class.java).video.videoId)
    }
}

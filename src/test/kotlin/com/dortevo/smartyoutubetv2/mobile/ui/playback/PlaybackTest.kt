/*
 * Runs the phone player end to end under Robolectric, against the service data the tests query for
 * the same video ids. `open` asks PlaybackPresenter to play a video, picks the PlaybackActivity
 * intent out of the started activities, and builds that activity. It then waits for the title on
 * screen and for a stream on the engine, and pauses. The private ExoPlayer and media session are
 * reached by reflection to check the URI, the position, play state and metadata. Before each test,
 * stored state goes to a new temporary directory and presenters and the sleep timer are reset.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import android.content.Intent
import android.media.AudioManager
import android.support.v4.media.MediaMetadataCompat
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.FavApp
import com.dortevo.smartyoutubetv2.mobile.FavApp.app
import com.dortevo.smartyoutubetv2.mobile.FavApp.await
import com.dortevo.smartyoutubetv2.mobile.FavApp.settle
import com.dortevo.smartyoutubetv2.mobile.playback.CarMediaService
import com.dortevo.smartyoutubetv2.mobile.playback.PlaybackService
import com.dortevo.smartyoutubetv2.mobile.playback.SharedMediaSession
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.resetApp
import com.dortevo.smartyoutubetv2.mobile.ui.dialog.startedActivity
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import com.google.android.exoplayer2.SimpleExoPlayer
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class PlaybackTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Looked up from the singleton on each use, so it follows whatever resetApp sets up.
     */
    private val media get() = YouTubeServiceManager.instance().mediaItemService
    /**
     * Only counts matching nodes, so it can be polled without failing while the UI is still
     * loading.
     */
    private fun shown(m: SemanticsMatcher) = rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(m: SemanticsMatcher) = rule.waitUntil(10_000) { shown(m) }
    /**
     * Limited to clickable nodes and takes the first, because the same text or description can
     * also sit on plain, non-clickable nodes.
     */
    private fun click(m: SemanticsMatcher) = rule.onAllNodes(m and hasClickAction()).onFirst().performClick()
    /**
     * Reads the private field "player" by reflection, so renaming that field or changing its type
     * breaks every test that uses it.
     */
    private val PlaybackActivity.engine get() =
        PlaybackActivity::class.java.getDeclaredField("player").apply { isAccessible = true }.get(this) as SimpleExoPlayer
    /**
     * Null until the engine has a media item, which lets `await` poll on it.
     */
    private fun PlaybackActivity.uri() = engine.currentMediaItem?.playbackProperties?.uri?.toString()

    @Before fun fresh() {
        // Each test gets a new empty directory for the state, so nothing saved by one test is seen
        // by the next.
        System.setProperty("supertube.state.dir", Files.createTempDirectory("playback").toString())
        resetApp(AppDialogPresenter::class.java)
        // SleepTimer is reached statically, so a timer left running by one test would otherwise
        // reach the next.
        SleepTimer.cancel()
    }

    /**
     * Holds whether playback had already started on its own before `open` paused it.
     */
    private var wasPlaying = false

    /** A playing video keeps Compose busy, so each test plays on only where it needs to. */
    @After fun pause() = PlaybackPresenter.instance(app).view?.setPlayWhenReady(false) ?: Unit

    private fun startedPlayer(): PlaybackActivity {
        // Pending work runs first, so the launch of the player has been recorded.
        settle()
        // Started activities are drained until the player's intent turns up; `first` throws if the
        // queue runs out first.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == PlaybackActivity::class.java.name }
        // setup() takes the activity through create, start and resume, so its Compose content
        // exists.
        return Robolectric.buildActivity(PlaybackActivity::class.java, intent).setup().get()
    }

    private fun open(id: String, title: String): PlaybackActivity {
        PlaybackPresenter.instance(app).openVideo(FavApp.video(id, title))
        val player = startedPlayer()
        waitFor(hasText(title))
        // A stream URI shows that formats were loaded and handed to the engine.
        await("the stream") { player.uri() }
        // Saved before the pause on the next line, since that pause would hide whether playback
        // began without a request.
        wasPlaying = player.engine.playWhenReady
        player.setPlayWhenReady(false)
        return player
    }

    @Test fun openPlaysTheStreamOfTheVideo() {
        val player = open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        val info = media.getFormatInfoObserve("zx-2ItvJs-W").blockingFirst()
        // With no choice made, the engine is expected to get the 720-pixel adaptive format.
        assertEquals(info.adaptiveFormats.first { it.height == 720 }.url, player.uri())
        assertTrue(wasPlaying)
        // The session object and its private buildMetadata are reached by reflection, so the exact
        // title the session publishes can be checked.
        val session = PlaybackActivity::class.java.getDeclaredField("mediaSession").apply { isAccessible = true }.get(player)!!
        val metadata = session.javaClass.getDeclaredMethod("buildMetadata").apply { isAccessible = true }.invoke(session) as MediaMetadataCompat
        assertEquals("Kayaking the Upper Gorge at Dawn", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        assertNotNull(SharedMediaSession.get(app).sessionToken)
        // The notification built by PlaybackService is expected to have three actions.
        assertEquals(3, PlaybackService.currentNotification!!.actions.size)
    }

    @Test fun pauseSeekAndGestures() {
        val player = open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        player.setPlayWhenReady(false)
        assertFalse(player.engine.playWhenReady)
        player.setPositionMs(30_000)
        assertEquals(30_000L, player.engine.currentPosition)
        val root = rule.onAllNodes(isRoot()).onFirst()
        // A double tap at 90% of the width, 100 dp down, should seek forward 10 s (30 000 to 40
        // 000 ms); at 10% it seeks back to 30 000.
        root.performTouchInput { doubleClick(Offset(width * 0.9f, 100.dp.toPx())) }
        rule.waitUntil(5_000) { player.engine.currentPosition == 40_000L }
        root.performTouchInput { doubleClick(Offset(width * 0.1f, 100.dp.toPx())) }
        rule.waitUntil(5_000) { player.engine.currentPosition == 30_000L }
    }

    @Test fun qualityListsTheFormatsAndAChoiceSwitches() {
        val player = open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        click(hasContentDescription("Quality"))
        startedActivity()
        waitFor(hasText("720p"))
        click(hasText("360p"))
        // The format with iTag "134", whose height the last line expects to be 360 once it plays.
        val url = media.getFormatInfoObserve("zx-2ItvJs-W").blockingFirst().adaptiveFormats.first { it.iTag == "134" }.url
        await("the 360p stream") { player.uri()?.takeIf { it == url } }
        assertEquals(360, player.getVideoFormat()!!.height)
    }

    @Test fun minimizeShowsTheMiniPlayerAndTapReopens() {
        val browse = FavApp.start()
        val player = open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        player.minimize()
        // Minimizing should start the browse activity that FavApp.start launched.
        assertEquals(browse.get().componentName.className, shadowOf(app).nextStartedActivity.component!!.className)
        waitFor(hasContentDescription("Close player"))
        // Clicks the clickable node that contains the close button, which is the mini player
        // itself, not the button.
        click(hasAnyDescendant(hasContentDescription("Close player")))
        assertEquals(PlaybackActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The player still holds its media after minimizing and reopening.
        assertTrue(player.containsMedia())
    }

    @Test fun likeDislikeSubscribeAndShareAreKept() {
        open("jY57UX7ybXw", "Finding Saturn Tonight")
        click(hasText("Like"))
        // Like and dislike are checked in the service's metadata, so the clicks must have reached
        // the service, not just the screen.
        await("like") { media.getMetadataObserve("jY57UX7ybXw").blockingFirst().likeStatus.takeIf { it == MediaItemMetadata.LIKE_STATUS_LIKE } }
        click(hasText("Dislike"))
        await("dislike") { media.getMetadataObserve("jY57UX7ybXw").blockingFirst().likeStatus.takeIf { it == MediaItemMetadata.LIKE_STATUS_DISLIKE } }
        click(hasText("Subscribe"))
        val content = YouTubeServiceManager.instance().contentService
        await("the channel in Subscriptions") {
            // Walks the subscription pages while nextPageKey is non-null and looks for the channel
            // in any of them.
            generateSequence(content.subscriptionsObserve.blockingFirst()) { g -> g.nextPageKey?.let { content.continueGroupObserve(g).blockingFirst() } }
                .flatMap { it.mediaItems }.firstOrNull { it.channelId == "UCx1SR_UH_0aNa4S_JX3A3qO" }
        }
        click(hasText("Share"))
        // Share goes through a chooser; the intent inside it carries the watch link as text.
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.youtube.com/watch?v=jY57UX7ybXw", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun commentsShowTheCatalogComments() {
        open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        click(hasText("Comments"))
        startedActivity()
        waitFor(hasText("Great video, thanks!"))
    }

    @Test fun liveChatShowsTheLiveVideosComments() {
        open("CVSYaPJEovu", "Kitchen Live: Sunday Bread Bake")
        waitFor(hasText("Smells great from here!", substring = true))
    }

    @Test fun suggestionsLoadMoreAtTheEnd() {
        val player = open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        // Size of the first suggestions page; the wait below passes only once the shown row holds
        // more than that.
        val page = media.getMetadataObserve("zx-2ItvJs-W").blockingFirst().suggestions[0].mediaItems.size
        // The list asks for the next page as its end comes into view.
        await("more suggestions") { player.state.suggestions.rows.firstOrNull()?.items?.size?.takeIf { it > page } }
    }

    @Test fun sleepTimerPausesOnceDue() {
        val player = open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        player.setPlayWhenReady(true)
        // A one-minute timer: one poll right away leaves playback on with 1 minute left.
        SleepTimer.start(1)
        player.pollEngine()
        assertTrue(player.engine.playWhenReady)
        assertEquals(1L, SleepTimer.remainingMinutes())
        // Moving the shadow clock on one minute makes the next poll pause the engine and clear the
        // timer.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1))
        player.pollEngine()
        assertFalse(player.engine.playWhenReady)
        assertFalse(SleepTimer.isActive)
        SleepTimer.startAtEndOfVideo()
        // At end of video, 10 s of 20 s isn't due but 18.5 s is; the repeated call returns false,
        // so the stop fires once.
        assertFalse(SleepTimer.shouldStop(10_000, 20_000))
        assertTrue(SleepTimer.shouldStop(18_500, 20_000))
        assertFalse(SleepTimer.shouldStop(18_500, 20_000))
    }

    @Test fun serviceNoisyAndCarCommandsReachThePlayer() {
        val player = open("zx-2ItvJs-W", "Kayaking the Upper Gorge at Dawn")
        player.setPlayWhenReady(true)
        // The pause action reaches the player through the service's start command.
        Robolectric.buildService(PlaybackService::class.java, Intent(app, PlaybackService::class.java).setAction(PlaybackService.ACTION_PAUSE)).create().startCommand(0, 1)
        assertFalse(player.engine.playWhenReady)
        player.setPlayWhenReady(true)
        // The noisy-audio broadcast pauses as well once settle runs the pending work.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        settle()
        assertFalse(player.engine.playWhenReady)
        // Suggestions must be loaded before "next" has anything to go to.
        await("suggestions") { player.state.suggestions.rows.firstOrNull() }
        // The expected next video is the first suggestion that isn't the current one.
        val next = media.getMetadataObserve("zx-2ItvJs-W").blockingFirst().suggestions[0].mediaItems.first { it.videoId != "zx-2ItvJs-W" }
        Robolectric.buildService(PlaybackService::class.java, Intent(app, PlaybackService::class.java).setAction(PlaybackService.ACTION_NEXT)).create().startCommand(0, 2)
        await("the next video") { player.getVideo()?.videoId?.takeIf { it == next.videoId } }
        waitFor(hasText(next.title))
        val car = Robolectric.buildService(CarMediaService::class.java).create().get()
        // The car media service gives its browse root to that package name and has a session
        // token.
        assertEquals("supertube_root", car.onGetRoot("com.google.android.projection.gearhead", 0, null)!!.rootId)
        assertNotNull(car.sessionToken)
    }
}

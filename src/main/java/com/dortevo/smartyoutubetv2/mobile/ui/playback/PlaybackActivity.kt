/*
 * Runs the mobile video player screen: it owns one ExoPlayer engine, passes the presenter's
 * PlaybackView calls to an ExoPlayerController, and copies engine and UI state into a
 * PlayerUiState that the Compose PlaybackScreen renders. The engine is created in onStart or
 * onResume. It is released in onStop, onDestroy, finishReally or restartEngine, except that
 * maybeReleasePlayer leaves it alone while isEngineBlocked marks it as kept for background audio,
 * PIP or a minimized player. Leaving the screen (home, recents, close, finish) checks
 * playerData.backgroundMode and the background-playback shortcut to choose between entering PIP,
 * keeping the engine behind the parent view, or finishing. Orientation, immersive system bars and
 * the fullscreen button all go through a FullscreenPolicy, whose request applyFullscreen writes to
 * the window. A hold-to-speed gesture overrides the speed for a while, and speedBeforeHold keeps
 * the speed to restore.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import android.app.PictureInPictureParams
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.util.Rational
import android.view.OrientationEventListener
import androidx.activity.compose.setContent
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.video.VideoListener
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.sharedutils.helpers.Helpers
import com.dortevo.sharedutils.helpers.MessageHelpers
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import com.dortevo.smartyoutubetv2.common.app.models.playback.controllers.VideoLoaderController
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.ChatReceiver
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.SeekBarSegment
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.common.app.views.PlaybackView
import com.dortevo.smartyoutubetv2.common.exoplayer.controller.ExoPlayerController
import com.dortevo.smartyoutubetv2.common.exoplayer.other.ExoPlayerInitializer
import com.dortevo.smartyoutubetv2.common.exoplayer.selector.FormatItem
import com.dortevo.smartyoutubetv2.common.exoplayer.versions.renderer.CustomOverridesRenderersFactory
import com.dortevo.smartyoutubetv2.common.exoplayer.versions.selector.RestoreTrackSelector
import com.dortevo.smartyoutubetv2.common.misc.MotherActivity
import com.dortevo.smartyoutubetv2.common.prefs.GeneralData
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData
import com.dortevo.smartyoutubetv2.common.utils.Utils
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.playback.PlaybackCommands
import com.dortevo.smartyoutubetv2.mobile.playback.PlaybackMediaSession
import com.dortevo.smartyoutubetv2.mobile.ui.base.ScreenActivity
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme
import java.io.InputStream
import kotlin.math.abs

class PlaybackActivity : ScreenActivity(), PlaybackView {
    /**
     * Builds the engine in initializePlayer and is released with it in releasePlayer.
     */
    private lateinit var initializer: ExoPlayerInitializer
    /**
     * Null while no engine exists; initializePlayer, releasePlayer and isEngineInitialized all
     * test it, so repeated create or release calls do nothing.
     */
    private var player: SimpleExoPlayer? = null
    private lateinit var controller: ExoPlayerController
    private var mediaSession: PlaybackMediaSession? = null
    /**
     * When true, maybeReleasePlayer (called from onStop and finishReally) keeps the engine
     * running; set when entering PIP, minimizing or leaving for background playback, and cleared
     * in onResume and when a minimized player really finishes.
     */
    private var isEngineBlocked = false
    /**
     * Set by minimize so finishReally knows it must remove this activity from the view stack
     * itself; cleared on resume.
     */
    private var isMinimized = false
    /**
     * PlayerView created by the Compose screen; it can appear before or after the engine exists,
     * so both the view callback and initializePlayer attach the player to it.
     */
    private var exoView: PlayerView? = null

    internal lateinit var presenter: PlaybackPresenter
    internal val state = PlayerUiState()
    private var orientationListener: OrientationEventListener? = null
    /**
     * Stays -1 until the orientation listener first reports; passed to the fullscreen policy on
     * each rotation check.
     */
    internal var lastDegrees = -1
    /**
     * Reposted on every orientation event, so it runs once, after the events stop.
     */
    internal val settleCheck = Runnable { onDeviceRotated() }
    /**
     * The lambda reads the system auto-rotate setting fresh each time the policy asks; a missing
     * setting defaults to 0 and counts as off.
     */
    private val fullscreen = FullscreenPolicy(
        {
            Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
        }
    )
    /**
     * keepPlayingOnRecents ignores pauses within 1000 ms of this stamp, so a pause right after
     * onUserLeaveHint does not repeat the background handling done there.
     */
    private var userLeaveHintMs = 0L
    /**
     * returnFromPip ignores calls made less than 1500 ms after this stamp.
     */
    private var pipEnteredMs = 0L
    /**
     * Non-null only while a speed hold is active; it is the speed endSpeedHold restores, and
     * getSpeed reports it instead of the temporary hold speed.
     */
    private var speedBeforeHold: Float? = null

    /** Real-time player state into the Compose overlay. */
    fun pollEngine() {
        // Each call copies a snapshot of the controller and engine into state; with no engine, the
        // buffered position falls back to 0 and the speed keeps its last value.
        val engine = player
        state.isPlaying = controller.isPlaying
        // Only report buffering while playback is wanted.
        state.isBuffering = controller.isBuffering && controller.getPlayWhenReady()
        // Negative positions and durations are clamped to 0, so the overlay never gets a negative
        // value.
        state.positionMs = controller.positionMs.coerceAtLeast(0)
        state.durationMs = getDurationMs().coerceAtLeast(0)
        state.bufferedMs = engine?.bufferedPosition ?: 0
        state.speed = engine?.playbackParameters?.speed ?: state.speed
        // Sleep timer: pause the moment the timer's target is reached.
        if (SleepTimer.isActive && SleepTimer.shouldStop(state.positionMs, state.durationMs)) {
            // Both the presenter and the engine are paused, the same pairing the media-session
            // pause command uses.
            presenter.onPauseClicked()
            setPlayWhenReady(false)
            MessageHelpers.showMessage(this, getString(R.string.mobile_sleep_stopped))
        }
    }

    /** Player-side controls handed to the media session. */
    private val commands = object : PlaybackCommands {
        // Each play or pause command tells the presenter and then sets the engine's
        // play-when-ready directly, so the engine state changes right away.
        override fun play() {
            presenter.onPlayClicked(); setPlayWhenReady(true)
        }

        override fun pause() {
            presenter.onPauseClicked(); setPlayWhenReady(false)
        }

        override fun next() {
            presenter.onNextClicked()
        }

        override fun previous() {
            // Uses the VideoLoaderController's loadPrevious when the presenter has one; otherwise
            // it falls back to the presenter's own previous handler.
            val loader = presenter.getController(VideoLoaderController::class.java)
            if (loader != null) loader.loadPrevious() else presenter.onPreviousClicked()
        }

        override fun stop() {
            // A media-session stop finishes the player through the presenter instead of just
            // pausing.
            presenter.forceFinish()
        }
    }

    /** Hold-to-speed: jump to [hold], restore the prior speed on release. */
    fun startSpeedHold(hold: Float) {
        // With no engine there is no hold. Only the first call of a hold records the speed to
        // restore, so repeated calls still restore the original; a stored speed of 0 or less falls
        // back to 1.0.
        val engine = player ?: return
        if (speedBeforeHold == null) {
            speedBeforeHold = controller.speed.takeIf { it > 0 } ?: 1.0f
        }
        // With audio time stretching on, keep the current pitch; otherwise the pitch
        // follows the speed.
        val pitch = if (playerTweaksData.isAudioTimeStretchingEnabled) {
            engine.playbackParameters.pitch
        } else {
            hold
        }
        // Example: a 2.0 hold with time stretching off gives PlaybackParameters(2.0, 2.0); with
        // stretching on and a current pitch of 1.0 it gives (2.0, 1.0).
        engine.playbackParameters = PlaybackParameters(hold, pitch)
        state.speed = hold
    }

    fun endSpeedHold() {
        // Does nothing when no hold is active; otherwise it clears the hold marker and puts the
        // remembered speed back through the controller and into state.
        val restore = speedBeforeHold ?: return
        speedBeforeHold = null
        controller.speed = restore
        state.speed = restore
    }

    /** The resolved QUALITY label (e.g. "1080p") shown at top-left. */
    private val qualityView = object : com.dortevo.smartyoutubetv2.common.exoplayer.controller.PlayerView {
        // Stores the quality label the controller resolves for the current track so the overlay
        // can show it.
        override fun setQualityInfo(info: String) {
            state.qualityInfo = info
        }

        override fun setVideo(video: Video?) {}
    }

    /** The fullscreen button. */
    internal fun toggleFullscreen() {
        // The policy chooses the new mode from the current layout and the video shape;
        // applyFullscreen then applies the result to the window.
        fullscreen.toggle(isLandscape(), isVerticalVideo())
        applyFullscreen()
    }

    /**
     * The aspect is width over height, so a 1080x1920 video gives 0.5625 and counts as vertical,
     * while a square 1.0 does not.
     */
    private fun isVerticalVideo() = state.videoAspect < VERTICAL_VIDEO_ASPECT

    private fun isLandscape() =
        resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /** Receives video size so fullscreen can adjust immediately from either layout direction. */
    @Suppress("DEPRECATION")
    private val videoListener = object : VideoListener {
        override fun onVideoSizeChanged(
            width: Int, height: Int,
            unappliedRotationDegrees: Int,
            pixelWidthHeightRatio: Float
        ) {
            // Zero sizes keep the previous aspect. The pixel ratio corrects non-square pixels:
            // 1440x1080 with ratio 1.333 gives about 1.78.
            if (width > 0 && height > 0)
                state.videoAspect = (width * pixelWidthHeightRatio) / height

            // The policy is told on every size report, including zero-size ones, and its result is
            // applied immediately.
            fullscreen.onVideoChanged(isVerticalVideo())
            applyFullscreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The controller is built with the presenter, so the presenter must exist first; setView
        // then registers this activity before the Compose content and the listeners are set up.
        initializer = ExoPlayerInitializer(this)
        presenter = PlaybackPresenter.instance(this)
        controller = ExoPlayerController(this, presenter)

        presenter.setView(this)

        // The screen gets callbacks for the PlayerView it creates, the fullscreen button, and the
        // close button, which calls minimize.
        setContent {
            SuperTubeTheme(dark = true) {
                PlaybackScreen(
                    state,
                    presenter,
                    this@PlaybackActivity,
                    { v ->
                        exoView = v
                        // player may still be null here; in that case initializePlayer attaches it
                        // to exoView once the engine is built.
                        v.setPlayer(player)
                    },
                    { toggleFullscreen() },
                    { minimize() },
                )
            }
        }

        // Keep lastDegrees current and let the fullscreen policy react to device rotation.
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(degrees: Int) {
                lastDegrees = degrees
                onDeviceRotated()
                // Re-check once rotation settles.
                window.decorView.removeCallbacks(settleCheck)
                // Example: events 100 ms apart keep pushing the check back, so it runs once, 650
                // ms after the last event.
                window.decorView.postDelayed(settleCheck, 650)
            }
        }

        // Applied before onViewInitialized, so the window's orientation and bars match the policy
        // from the start.
        applyFullscreen()
        presenter.onViewInitialized()
    }

    override fun onStart() {
        super.onStart()

        // initializePlayer returns early if a blocked engine survived onStop, so a kept background
        // engine is reused.
        initializePlayer()
        orientationListener?.enable()
    }

    override fun onStop() {
        super.onStop()
        // Rotation tracking stops while the screen is hidden; maybeReleasePlayer keeps the engine
        // only if it is blocked.
        orientationListener?.disable()
        window.decorView.removeCallbacks(settleCheck)

        maybeReleasePlayer()
    }

    override fun onResume() {
        super.onResume()
        // Visible again: clear the minimized mode.
        isMinimized = false

        if (player == null) {
            initializePlayer()
        }

        presenter.onViewResumed()
        // Coming back to the foreground always unblocks the engine, so the next onStop releases it
        // unless something blocks it again.
        blockEngine(false)
    }

    override fun onPause() {
        // Hard screen-off with background playback enabled (mode other than 0):
        // keep the engine running.
        val backgroundActive = playerData.backgroundMode != PlayerData.BACKGROUND_MODE_DEFAULT
        // Checked before super.onPause: a hard screen-off in a background mode blocks the engine,
        // and any other pause goes to keepPlayingOnRecents, which decides on PIP or audio.
        val hardScreenOff = backgroundActive && Utils.isHardScreenOff(this)

        if (hardScreenOff) {
            blockEngine(true)
        }

        if (!hardScreenOff) {
            keepPlayingOnRecents()
        }

        super.onPause()
        presenter.onViewPaused()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Destroy releases the engine even when it is blocked. The presenter is told only when its
        // view is still this activity, so a presenter that has moved on to another view is left
        // alone.
        releasePlayer()

        if (presenter.view == this) {
            presenter.onViewDestroyed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // To reflect fullscreen ↔ portrait transitions
        applySystemBars(newConfig)
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)

        // Updated on both entering and leaving PIP; only entering has extra steps.
        state.isInPip = isInPictureInPictureMode

        if (isInPictureInPictureMode) {
            // Stamp read by returnFromPip.
            pipEnteredMs = System.currentTimeMillis()
            // PIP has no overlay chrome; close any open panel.
            state.isOverlayShown = false
            blockEngine(true)
            // The same blockEngine and viewManager.blockTop pair used on the other background
            // paths.
            viewManager.blockTop(this)
        }
    }

    /** User returns from the PIP window: bring the player view back to the front. */
    fun returnFromPip() {
        // Acts only in PIP and only after 1500 ms have passed since entry; for example, a call 800
        // ms after entering does nothing.
        if (isInPictureInPictureMode &&
            System.currentTimeMillis() - pipEnteredMs >= 1500
        ) {
            viewManager.startView(PlaybackView::class.java)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) {
            // To cover fullscreen ↔ portrait flips that didn't go through configuration-change.
            applySystemBars(resources.configuration)
        }
    }

    /** Lets the fullscreen policy react to the last device orientation. */
    internal fun onDeviceRotated() {
        // Runs on every orientation event and again from settleCheck; the window is updated only
        // when the policy returns true.
        if (fullscreen.onDeviceRotated(lastDegrees)) applyFullscreen()
    }

    private fun applyFullscreen() {
        // SENSOR frees rotation, LANDSCAPE allows either landscape side, and PORTRAIT locks
        // upright. requestedOrientation is written only when it differs, because setting it can
        // start a configuration change.
        val orientation = when (fullscreen.request) {
            OrientationRequest.SENSOR -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            OrientationRequest.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            OrientationRequest.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        if (requestedOrientation != orientation) {
            requestedOrientation = orientation
        }
        state.isPortraitFullscreen = fullscreen.isPortraitFullscreen
        // Bars follow the current configuration; if the orientation then changes,
        // onConfigurationChanged applies them again.
        applySystemBars(resources.configuration)
    }

    private fun applySystemBars(config: Configuration) {
        val ctrl = WindowCompat.getInsetsController(window, window.decorView)

        val isLand = config.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (fullscreen.hidesSystemBars(isLand)) {
            // Immersive: hide status + nav bars; a swipe temporarily reveals them.
            ctrl.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            ctrl.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            // Any other case shows both bars again, which undoes an earlier immersive state.
            ctrl.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    /** The close button: keeps the engine in the background when media is loaded, otherwise finishes. */
    fun minimize() {
        // Only a live engine with loaded media is kept: it is blocked so onStop won't release it,
        // the overlay closes, any forced orientation is reset, and the parent view comes forward.
        // Otherwise the close button goes through finish(), which may still choose PIP or
        // background playback.
        if (player != null && controller.containsMedia()) {
            isMinimized = true
            blockEngine(true)
            showOverlay(false)
            fullscreen.reset()
            applyFullscreen()
            viewManager.startParentView(this)
            return
        }

        finish()
    }

    /**
     * Keeps playing in the background (or PIP) when the activity is paused while playing
     * and a background mode is enabled.
     */
    private fun keepPlayingOnRecents() {
        // stopped is true only when the activity is not finishing, not changing configuration, not
        // already in PIP, has no new view pending, and more than 1000 ms have passed since the
        // last user-leave hint; for example, a pause 400 ms after pressing home returns here.
        val stopped = !isFinishing &&
            !isChangingConfigurations &&
            !isInPictureInPictureMode &&
            !viewManager.isNewViewPending &&
            System.currentTimeMillis() - userLeaveHintMs > 1000
        // Background mode 2: PIP, 1: audio
        val canBackground = playerData.backgroundMode == PlayerData.BACKGROUND_MODE_PIP ||
            playerData.backgroundMode == PlayerData.BACKGROUND_MODE_SOUND
        if (!stopped || !canBackground) {
            return
        }

        // Acts only while playing and when the background shortcut is not set to back; PIP mode
        // also tries PIP, and both modes keep the engine.
        if (controller.isPlaying &&
            generalData.backgroundPlaybackShortcut != GeneralData.BACKGROUND_PLAYBACK_SHORTCUT_BACK
        ) {

            if (playerData.backgroundMode == PlayerData.BACKGROUND_MODE_PIP) {
                enterPipMode()
            }

            blockEngine(true)
            viewManager.blockTop(this)
        }
    }

    /** Home / recents leave: keep the engine for audio mode, enter PIP for PIP mode. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Stamped before the checks, so keepPlayingOnRecents skips the onPause that follows this
        // leave.
        userLeaveHintMs = System.currentTimeMillis()

        if (!isBackPressed() &&
            !isFinishing &&
            !viewManager.isNewViewPending &&
            generalData.backgroundPlaybackShortcut != GeneralData.BACKGROUND_PLAYBACK_SHORTCUT_BACK
        ) {
            when (playerData.backgroundMode) {
                // Audio
                PlayerData.BACKGROUND_MODE_SOUND -> if (doNotDestroy()) {
                    blockEngine(true)
                    viewManager.blockTop(this)
                }

                // PIP
                PlayerData.BACKGROUND_MODE_PIP -> {
                    // PIP is requested before doNotDestroy runs, so its PIP check reflects any
                    // mode change already applied.
                    enterPipMode()

                    if (doNotDestroy()) {
                        blockEngine(true)
                        viewManager.blockTop(this)
                    }
                }
            }
        }
    }

    private fun enterPipMode() {
        // Needs device support, and wannaEnterToPip must hold: PIP mode or a blocked engine, and
        // not already in PIP.
        if (Helpers.isPictureInPictureSupported(this) && wannaEnterToPip()) {
            try {
                // Video-shaped PIP window.
                // enterPictureInPictureMode() may throw on unusual setups; ignore.
                val aspect = state.videoAspect.coerceIn(0.42f, 2.38f)
                val params = PictureInPictureParams.Builder()
                    .setAspectRatio(Rational((aspect * 1000).toInt(), 1000))
                    .build()
                enterPictureInPictureMode(params)
            } catch (_: Exception) {
                // ignore
            }
        }
    }

    /**
     * When true, finish() skips both the PIP attempt and background keeping and really finishes.
     */
    private fun skipPip(): Boolean =
        isBackPressed() &&
            generalData.backgroundPlaybackShortcut == 0

    private fun wannaEnterToPip(): Boolean =
        (playerData.backgroundMode == PlayerData.BACKGROUND_MODE_PIP || isEngineBlocked) &&
            !isInPictureInPictureMode

    /** Should not destroy the playback Activity? */
    private fun doNotDestroy(): Boolean {
        // Side effect: each call writes the current PIP state to the shared
        // MotherActivity.sIsInPipMode flag. The result is true in PIP, in sound mode, or with a
        // blocked engine.
        MotherActivity.sIsInPipMode = isInPIPMode()

        val wannaDetachEngine = playerData.backgroundMode == PlayerData.BACKGROUND_MODE_SOUND ||
            isEngineBlocked

        return MotherActivity.sIsInPipMode || wannaDetachEngine
    }

    override fun setVideo(item: Video?) {
        // Both the controller and state keep the video. With a null item the title and subtitle
        // keep their old values, but revision is still bumped and the media session is still told.
        controller.video = item
        state.video = item
        if (item != null) {
            state.title = item.getTitleFull() ?: "..."
            state.subtitle = item.getSecondTitleFull()?.toString()
        }
        state.revision++
        mediaSession?.onVideoChanged()
    }

    override fun getVideo(): Video? = controller.video

    override fun showBackground(url: String?) {
        state.backgroundUrl = url
    }

    override fun showBackgroundColor(colorResId: Int) {
        state.backgroundUrl = null
    }

    override fun resetPlayerState() {
        // Besides the controller state, clears the per-video overlay extras: background image,
        // chat and seek-bar segments.
        controller.resetPlayerState()
        state.backgroundUrl = null
        state.chatReceiver = null
        state.segments = emptyList()
    }

    /**
     * Every source-opening call goes straight to the controller with its argument unchanged.
     */
    override fun openSabr(formatInfo: MediaItemFormatInfo) {
        controller.openSabr(formatInfo)
    }

    override fun openDash(formatInfo: MediaItemFormatInfo) {
        controller.openDash(formatInfo)
    }

    override fun openDash(dashManifest: InputStream) {
        controller.openDash(dashManifest)
    }

    override fun openDashUrl(dashManifestUrl: String) {
        controller.openDashUrl(dashManifestUrl)
    }

    override fun openHlsUrl(hlsPlaylistUrl: String) {
        controller.openHlsUrl(hlsPlaylistUrl)
    }

    override fun openUrlList(urlList: MutableList<String>) {
        controller.openUrlList(urlList)
    }

    override fun openMerged(formatInfo: MediaItemFormatInfo, hlsPlaylistUrl: String) {
        controller.openMerged(formatInfo, hlsPlaylistUrl)
    }

    override fun openMerged(dashManifest: InputStream, hlsPlaylistUrl: String) {
        controller.openMerged(dashManifest, hlsPlaylistUrl)
    }

    override fun getPositionMs(): Long = controller.positionMs

    override fun setPositionMs(positionMs: Long) {
        controller.positionMs = positionMs
    }

    override fun getDurationMs(): Long {
        // Example: a raw duration of 100 days with liveDurationMs of 3,600,000 returns one hour;
        // with liveDurationMs of 0 the raw value is kept.
        var duration = controller.durationMs

        val video = getVideo()
        val liveDurationMs = video?.liveDurationMs ?: 0L
        // LIVE: a duration over one day means live media; use the live duration when known.
        if (duration > 24 * 60 * 60 * 1_000 && liveDurationMs != 0L) {
            duration = liveDurationMs
        }

        return duration
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        controller.playWhenReady = playWhenReady
    }

    override fun getPlayWhenReady(): Boolean = controller.playWhenReady

    override fun isPlaying(): Boolean = controller.isPlaying

    override fun isLoading(): Boolean = controller.isLoading

    override fun getVideoFormats(): List<FormatItem> = controller.videoFormats

    override fun getAudioFormats(): List<FormatItem> = controller.audioFormats

    override fun getSubtitleFormats(): List<FormatItem> = controller.subtitleFormats

    override fun setFormat(option: FormatItem) {
        controller.selectFormat(option)
    }

    override fun getVideoFormat(): FormatItem? = controller.videoFormat

    override fun getAudioFormat(): FormatItem? = controller.audioFormat

    override fun getSubtitleFormat(): FormatItem? = controller.subtitleFormat

    /**
     * Skipped once the activity is destroyed. The release must come first because initializePlayer
     * returns early while an engine exists.
     */
    override fun restartEngine() {
        if (isDestroyed) {
            return
        }

        releasePlayer()
        initializePlayer()
    }

    override fun reloadPlayback() {
        // Sends the presenter's release and init notifications again for the existing engine
        // without recreating it; does nothing when there is no engine.
        if (player != null) {
            presenter.onEngineReleased()
            presenter.onEngineInitialized()
        }
    }

    override fun isInPIPMode(): Boolean = isInPictureInPictureMode

    override fun containsMedia(): Boolean = controller.containsMedia()

    override fun updateSuggestions(group: VideoGroup) {
        state.suggestions.updateRows(group)
    }

    override fun removeSuggestions(group: VideoGroup) {
        // Rows are matched by group id, so every row with that id is removed.
        state.suggestions.rows.removeAll { it.id == group.id }
    }

    override fun getSuggestionsIndex(group: VideoGroup): Int {
        // Returns -1 when no row has the group's id.
        return state.suggestions.rows.indexOfFirst { it.id == group.id }
    }

    override fun getSuggestionsByIndex(index: Int): VideoGroup? {
        // Returns the group of the row's first item, or null for an out-of-range index or an empty
        // row.
        return state.suggestions.rows.getOrNull(index)?.items?.firstOrNull()?.group
    }

    override fun isSuggestionsEmpty(): Boolean = state.suggestions.isEmpty

    override fun loadStoryboard() {
    }

    override fun resetSuggestedPosition() {
    }

    override fun setAspectRatio(ratio: Float) {
    }

    override fun setSpeed(speed: Float) {
        // During a hold the engine keeps the hold speed, and a positive value only replaces the
        // speed to restore. Outside a hold, non-positive speeds still reach the controller but are
        // not shown. The SPEED button state is 0 only at exactly 1.0, and 1 for values like 1.25
        // or 0.
        if (speedBeforeHold != null) {
            // Hold active: remember the new speed as the one to restore on release.
            if (speed > 0) speedBeforeHold = speed
        } else {
            controller.speed = speed

            // Only positive speeds are shown in the UI
            if (speed > 0) {
                state.speed = speed
            }
        }
        // Reflect the current speed in the SPEED button's selected state.
        setButtonState(R.id.action_video_speed, if (speed == 1.0f) 0 else 1)
    }

    /**
     * While holding, reports the pre-hold speed, so callers see the chosen speed rather than the
     * temporary one.
     */
    override fun getSpeed(): Float = speedBeforeHold ?: controller.speed

    override fun setPitch(pitch: Float) {
        controller.pitch = pitch
    }

    override fun getPitch(): Float = controller.pitch

    override fun setVolume(volume: Float) {
        controller.volume = volume
    }

    override fun getVolume(): Float = controller.volume

    override fun setRotationAngle(angle: Int) {
        // Without a surface view the call does nothing; the angle is applied in degrees to the
        // surface.
        val surface = exoView?.videoSurfaceView ?: return
        surface.rotation = angle.toFloat()
    }

    override fun setResizeMode(modeIndex: Int) {
        exoView?.resizeMode = modeIndex
    }

    override fun getResizeMode(): Int = exoView?.resizeMode ?: AspectRatioFrameLayout.RESIZE_MODE_FIT

    override fun setZoomPercents(percents: Int) {
        // Percents of 0 or less reset to 100%; 150 gives a scale of 1.5. The sign of scaleX is
        // kept, so a mirrored video stays mirrored after zooming.
        val factor = if (percents > 0) percents / 100f else 1f
        val surface = exoView?.videoSurfaceView ?: return
        val sign = if (surface.scaleX < 0) -1 else 1
        surface.scaleX = sign * factor
        surface.scaleY = factor
    }

    override fun setVideoFlipEnabled(enabled: Boolean) {
        val surface = exoView?.videoSurfaceView ?: return
        // A flip is a negative scaleX with the zoom size kept, so zoom 1.5 becomes -1.5 when
        // flipped and 1.5 again when unflipped.
        val magnitude = abs(surface.scaleX)
        surface.scaleX = if (enabled) -magnitude else magnitude
    }

    override fun setVideoGravity(gravity: Int) {
    }

    override fun showDebugInfo(show: Boolean) {
    }

    override fun setChatReceiver(chatReceiver: ChatReceiver?) {
        state.chatReceiver = chatReceiver
    }

    override fun updateEndingTime() {
    }

    override fun clearSuggestions() {
        state.suggestions.clear()
    }

    override fun showOverlay(show: Boolean) {
        // Never open any panel while in PIP.
        if (show && isInPIPMode()) return
        // presenter.onControlsShown fires only on a real change; hiding always clears the
        // suggestions flag as well.
        if (state.isOverlayShown != show) {
            state.isOverlayShown = show
            presenter.onControlsShown(show)
        }
        if (!show) state.isSuggestionsShown = false
    }

    override fun isOverlayShown(): Boolean {
        return state.isOverlayShown
    }

    override fun showSuggestions(show: Boolean) {
        showOverlay(show)
        // Suggestions count as shown only when at least one row exists; with none, the call still
        // opens the overlay, which then counts as controls.
        state.isSuggestionsShown = show && !state.suggestions.isEmpty
    }

    override fun isSuggestionsShown(): Boolean {
        // The overlay is one panel with two modes: suggestions when both flags are set, and
        // controls when only the overlay flag is set.
        return state.isOverlayShown && state.isSuggestionsShown
    }

    override fun showControls(show: Boolean) {
        showOverlay(show)
        state.isSuggestionsShown = false
    }

    override fun isControlsShown(): Boolean {
        return state.isOverlayShown && !state.isSuggestionsShown
    }

    override fun getButtonState(buttonId: Int): Int {
        return state.buttonState(buttonId)
    }

    override fun setButtonState(buttonId: Int, buttonState: Int) {
        // Stored by id; getButtonState reads the same map through state.buttonState.
        state.buttonStates[buttonId] = buttonState
    }

    override fun setChannelIcon(iconUrl: String?) {
        state.channelIconUrl = iconUrl
    }

    override fun setNextTitle(nextVideo: Video?) {
        // Null when there is no next video.
        state.nextTitle = nextVideo?.title
    }

    override fun showSubtitles(show: Boolean) {
        // Kept in state, but rendered by the exo SubtitleView.
        state.isSubtitlesShown = show
        exoView?.subtitleView?.isVisible = show
    }

    override fun setTitle(title: String) {
        state.title = title
    }

    override fun showProgressBar(show: Boolean) {
        // A request to show is dropped while the controller is buffering; requests to hide always
        // apply.
        if (show && controller.isBuffering) return

        state.isProgressShown = show
    }

    override fun setSeekBarSegments(segments: List<SeekBarSegment>?) {
        // toList copies the caller's list, so later changes to it do not reach state; null clears
        // the segments.
        state.segments = segments?.toList() ?: emptyList()
    }

    override fun focusSuggestedItem(index: Int) {
    }

    override fun focusSuggestedItem(video: Video?) {
    }

    private fun initializePlayer() {
        // No-op while an engine exists. The track selector reaches the controller before the
        // engine is built with it.
        if (player != null) return

        val trackSelector = RestoreTrackSelector(AdaptiveTrackSelection.Factory())
        controller.setTrackSelector(trackSelector)

        val factory = CustomOverridesRenderersFactory(this)
        player = initializer.createPlayer(this, factory, trackSelector).also {
            controller.setPlayer(it)
        }
        controller.setPlayerView(qualityView)
        player!!.addVideoListener(videoListener)
        exoView?.setPlayer(player)
        // The session gets the media commands and reads the video and duration through getVideo
        // and getDurationMs. Notifications are off when playerTweaksData disables them, and the
        // current video is announced at once.
        mediaSession = PlaybackMediaSession(
            this, player!!, commands, ::getVideo, ::getDurationMs,
            !playerTweaksData.isPlaybackNotificationsDisabled
        ).also { it.onVideoChanged() }

        // The presenter is set to this view and notified last, after the engine, listener,
        // PlayerView and session are in place.
        presenter.setView(this)
        presenter.onEngineInitialized()
    }

    fun maybeReleasePlayer() {
        // A blocked engine is kept for background, PIP or minimized playback.
        if (isEngineBlocked) return

        releasePlayer()
    }

    private fun releasePlayer() {
        // Teardown roughly reverses initializePlayer: the presenter is notified while the engine
        // still exists, then the listener and session are removed, any hold is dropped without
        // restoring, the view is detached, and the initializer and controller are released before
        // player is cleared.
        val engine = player ?: return
        presenter.onEngineReleased()
        engine.removeVideoListener(videoListener)
        mediaSession?.release()
        mediaSession = null
        speedBeforeHold = null
        exoView?.setPlayer(null)
        initializer.release()
        controller.release()
        player = null
    }

    override fun blockEngine(block: Boolean) {
        isEngineBlocked = block
    }

    override fun isEngineBlocked(): Boolean = isEngineBlocked

    override fun isEngineInitialized(): Boolean = player != null

    override fun getThemeResId(): Int = R.style.Theme_SuperTube_Mobile_Player

    override fun isEmbed(): Boolean {
        return false
    }

    /** Enters PIP and keeps the engine in background modes instead of finishing. */
    override fun finish() {
        // Unless skipPip applies, PIP is tried first; then, in PIP, in sound mode or with a
        // blocked engine, the activity is kept and the parent view is shown instead of finishing.
        if (!skipPip()) {
            enterPipMode()
        }

        // Background modes: keep the engine alive and return to the parent view.
        if (doNotDestroy() && !skipPip()) {
            blockEngine(true)
            viewManager.blockTop(this)

            viewManager.startParentView(this)
        } else {
            super.finish()
        }
    }

    override fun finishReally() {
        SleepTimer.cancel()
        // Leaving the player resets the orientation this screen imposed.
        fullscreen.reset()
        applyFullscreen()

        // Closing a minimized player: drop it from the view stack and unblock the engine
        // so it can be released.
        if (isMinimized) {
            isMinimized = false
            viewManager.removeTop(this)
            blockEngine(false)
            superFinishReally()
        } else {
            super.finishReally()
        }
        // Runs after the minimized branch has unblocked the engine, so a minimized player's engine
        // is released here; an engine still blocked on the other branch is kept.
        maybeReleasePlayer()

        // The presenter is told last, after the orientation reset and any engine release.
        presenter.onFinish()
    }

    private companion object {
        /**
         * Just below 1, so square video is not treated as vertical.
         */
        const val VERTICAL_VIDEO_ASPECT = 0.95f
    }
}

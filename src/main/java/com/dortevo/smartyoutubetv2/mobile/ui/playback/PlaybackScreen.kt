package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ui.PlayerView
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import kotlinx.coroutines.delay

private const val DOUBLE_TAP_TIMEOUT_MS = 200L

/**
 * The whole playback screen, driven by [PlayerUiState]. In landscape, picture-in-picture or
 * portrait fullscreen the [PlayerArea] fills the screen and [FullscreenSuggestions] overlays its
 * bottom while the suggestions and the overlay are shown. Otherwise the player sits below the
 * status bar with its height taken from the video aspect, and the details surface fills the rest.
 */
@Composable
fun PlaybackScreen(
    state: PlayerUiState,
    presenter: PlaybackPresenter,
    engine: PlaybackActivity,
    onCreateExoView: (PlayerView) -> Unit,
    onToggleFullscreen: () -> Unit,
    onBack: () -> Unit,
) {
    // Polls the engine for live playback state. Speeds up while the overlay is open so the seek
    // bar stays visibly current.
    LaunchedEffect(Unit) {
        // The loop has no exit of its own. It stops only when the coroutine is cancelled at a
        // delay, which happens when PlaybackScreen leaves composition. The Unit key means
        // recomposition never restarts it.
        while (true) {
            engine.pollEngine()
            delay(if (state.isOverlayShown) 250L else 500L)
        }
    }

    // Keyed on presenter, so one VideoActions instance is shared by the windowed details surface
    // and the fullscreen suggestions. It is rebuilt only when a different presenter is passed.
    val videoActions = remember(presenter) {
        VideoActions(
            onClick = { video -> presenter.onSuggestionItemClicked(video) },
            onLongClick = { video -> presenter.onSuggestionItemLongClicked(video) },
            onScrollEnd = { active -> presenter.onScrollEnd(active) },
        )
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        // The screen counts as fullscreen when the available area is wider than tall, or when PiP
        // or portrait fullscreen is set. For example, 800x360 dp is fullscreen by shape alone,
        // while 360x800 dp needs one of the two flags.
        val isFullscreen = maxWidth > maxHeight || state.isInPip || state.isPortraitFullscreen

        // At most one of the two handlers is enabled at a time. In fullscreen, back leaves
        // fullscreen instead of closing the screen. In PiP neither is enabled, so back goes to
        // whatever handles it further up.
        BackHandler(enabled = isFullscreen && !state.isInPip, onBack = onToggleFullscreen)
        BackHandler(enabled = !isFullscreen && !state.isInPip, onBack = onBack)

        Column(modifier = Modifier.fillMaxSize()) {
            if (!isFullscreen) {
                // Keeps the windowed player below the status bar.
                Spacer(
                    modifier = Modifier
                        .windowInsetsPadding(WindowInsets.statusBars)
                        .background(Color.Black)
                        .fillMaxWidth()
                )
            }

            val playerModifier = if (isFullscreen) {
                // In fullscreen the player is the only weighted child, so weight(1f) gives it the
                // whole column height.
                Modifier.fillMaxWidth().weight(1f)
            } else {
                // The clamp keeps the windowed player between square and 16:9. A portrait video
                // with aspect 0.5625 gets ratio 1, and a 2.35 video gets 1.78. The height follows
                // from the width: 400 dp wide at 16/9 gives 225 dp tall.
                val ratio = state.videoAspect.coerceIn(1f, 16f / 9f)
                Modifier.fillMaxWidth().aspectRatio(ratio, matchHeightConstraintsFirst = false)
            }

            PlayerArea(
                state = state,
                presenter = presenter,
                activity = engine,
                onCreateExoView = onCreateExoView,
                onToggleFullscreen = onToggleFullscreen,
                onBack = onBack,
                isFullscreen = isFullscreen,
                modifier = playerModifier,
            )

            if (!isFullscreen) {
                val surfaceBackground = MaterialTheme.colorScheme.background
                // The weight gives the details surface all height left below the status-bar spacer
                // and the aspect-sized player.
                Surface(modifier = Modifier.fillMaxWidth().weight(1f), color = surfaceBackground) {
                    PlaybackSurfaceContent(
                        state = state,
                        presenter = presenter,
                        videoActions = videoActions,
                    )
                }
            }
        }

        // This is drawn after the Column, so it sits on top of the player's lower part. It appears
        // only when all four conditions hold.
        if (isFullscreen && state.isSuggestionsShown && state.isOverlayShown && !state.isInPip) {
            FullscreenSuggestions(state, videoActions, Modifier.align(Alignment.BottomCenter))
        }
    }
}

@Composable
private fun PlayerArea(
    state: PlayerUiState,
    presenter: PlaybackPresenter,
    activity: PlaybackActivity,
    onCreateExoView: (PlayerView) -> Unit,
    onToggleFullscreen: () -> Unit,
    onBack: () -> Unit,
    isFullscreen: Boolean,
    modifier: Modifier,
) {
    val context = LocalContext.current
    // The same remembered GestureFeedback instance goes to playerGestures and
    // GestureFeedbackOverlay, and it survives recomposition.
    val gestureFeedback = remember { GestureFeedback() }
    // Haptic tick fired by the gestures.
    val hapticFeedback = rememberGestureHaptic()
    // The same gesture modifier is applied to the full-size gesture Box and handed to
    // PlayerAreaOverlay, so gestures are handled while the overlay covers the player too.
    val gestureModifier = Modifier.playerGestures(
        context = context,
        state = state,
        presenter = presenter,
        engine = activity,
        feedback = gestureFeedback,
        isFullscreen = isFullscreen,
        onHaptic = hapticFeedback,
        onToggleFullscreen = onToggleFullscreen,
        onClose = onBack,
    )

    // Keeps the screen on while the video is playing.
    val view = LocalView.current
    val isPlaying = state.isPlaying
    // When isPlaying changes, the previous onDispose clears the flag before the new effect sets
    // it. Leaving composition always ends with keepScreenOn false.
    DisposableEffect(isPlaying) {
        view.keepScreenOn = isPlaying
        onDispose { view.keepScreenOn = false }
    }

    // A single tap waits out the double-tap timeout before acting, so the timeout is shortened
    // for this subtree only; the rest of the app keeps the stock timing.
    val defaultViewConfiguration = LocalViewConfiguration.current
    val shortTapOverlayConfiguration = remember(defaultViewConfiguration) {
        // Kotlin delegation forwards every other ViewConfiguration member to the default one; only
        // the double-tap timeout differs.
        object : ViewConfiguration by defaultViewConfiguration {
            override val doubleTapTimeoutMillis: Long = DOUBLE_TAP_TIMEOUT_MS
        }
    }
    // The shortened timeout covers everything in the player Box, including the overlay and gesture
    // feedback.
    CompositionLocalProvider(LocalViewConfiguration provides shortTapOverlayConfiguration) {
    Box(modifier = modifier.background(Color.Black), contentAlignment = Alignment.TopStart) {
        val backgroundUrl = state.backgroundUrl
        // The background image is drawn first, so the PlayerView is layered above it. It is
        // requested at 1280x720.
        if (backgroundUrl != null) {
            RemoteImage(url = backgroundUrl, modifier = Modifier.fillMaxSize(), width = 1280, height = 720)
        }
        // The factory runs once per view instance. The built-in controller is disabled, and the
        // created view is passed to onCreateExoView so the caller can attach the player to it.
        AndroidView(
            factory = { ctx -> PlayerView(ctx).apply { useController = false }.also(onCreateExoView) },
            modifier = Modifier.fillMaxSize(),
        )

        // Single gesture target over the whole player area.
        Box(modifier = Modifier.fillMaxSize().then(gestureModifier))

        // The same spinner is shown for engine buffering and for the presenter's progress flag.
        if (state.isBuffering || state.isProgressShown) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center).size(48.dp), color = Color.White)
        }

        // The overlay is never shown in PiP, even when isOverlayShown is true.
        AnimatedVisibility(
            visible = state.isOverlayShown && !state.isInPip,
            enter = fadeIn(),
            exit = fadeOut(),
            modifier = Modifier.fillMaxSize(),
        ) {
            PlayerAreaOverlay(
                state = state,
                presenter = presenter,
                activity = activity,
                onToggleFullscreen = onToggleFullscreen,
                onBack = onBack,
                isFullscreen = isFullscreen,
                gestureModifier = gestureModifier,
            )
        }

        // Visual feedback for the player gestures.
        GestureFeedbackOverlay(gestureFeedback)
    }
    }
}

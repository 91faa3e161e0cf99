/*
 * Turns touch input on the video surface into playback actions, and draws on-screen feedback for
 * them. playerGestures installs two pointer-input handlers: a tap detector for seeking,
 * hold-to-speed and toggling the overlay, and a vertical-drag detector for brightness, volume and
 * fullscreen swipes. Both handlers write into the shared GestureFeedback object, and
 * GestureFeedbackOverlay reads that object to show the seek bubble, the speed badge and the level
 * bar. Both handlers are keyed on isFullscreen, so they restart whenever the mode flips.
 * rememberGestureHaptic returns a stable callback that can serve as onHaptic.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.BrightnessMedium
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import kotlinx.coroutines.delay

/**
 * Each double-tap moves playback by this amount. The seek bubble counts a hard-coded 10 seconds
 * per tap, so changing this value does not change the bubble's text.
 */
private const val SEEK_STEP_MS = 10_000L
/**
 * This value is passed to startSpeedHold. The badge text "2x" is a separate literal.
 */
private const val HOLD_SPEED = 2.0f

/**
 * Touch gestures over the video: double-tap to seek (with an accumulating "+10s" indicator),
 * long-press for hold-to-speed-up, and vertical drag for volume (right) / brightness (left) with an
 * on-screen level indicator.
 */
fun Modifier.playerGestures(
    context: Context,
    state: PlayerUiState,
    presenter: PlaybackPresenter,
    engine: PlaybackActivity,
    feedback: GestureFeedback,
    isFullscreen: Boolean,
    onHaptic: () -> Unit,
    onToggleFullscreen: () -> Unit,
    onClose: () -> Unit,
): Modifier = this
    .pointerInput(isFullscreen) {
        // With onDoubleTap set, onTap fires only once the double-tap timeout has passed. Seek
        // target example: at 5000 ms, seeking back gives -5000, which is clamped to 0. With a
        // 60000 ms duration, seeking forward from 55000 gives 65000, which is clamped to 59000.
        // The upper clamp applies only when the duration exceeds 1000 ms. Taps in the same
        // direction add up: a forward tap on +20 gives +30. A backward tap on +20 starts fresh at
        // -10.
        detectTapGestures(
            onDoubleTap = { offset ->
                val goForward = offset.x > size.width / 2
                val dur = engine.getDurationMs()
                var t = (engine.getPositionMs() + (if (goForward) SEEK_STEP_MS else -SEEK_STEP_MS))
                    .coerceAtLeast(0L)
                if (dur > 1000) t = t.coerceAtMost(dur - 1000)
                engine.setPositionMs(t)
                state.positionMs = t
                presenter.onSeekEnd()

                val step = if (goForward) 10 else -10
                val sameDir = feedback.seekSeconds != 0 &&
                    ((feedback.seekSeconds > 0) == goForward)
                feedback.seekSeconds = if (sameDir) feedback.seekSeconds + step else step
                feedback.seekEvents = feedback.seekEvents + 1 // trigger the indicator's auto-hide
            },
            onLongPress = {
                engine.startSpeedHold(HOLD_SPEED)
                feedback.isSpeedHold = true
                onHaptic()
            },
            onPress = {
                tryAwaitRelease()
                if (feedback.isSpeedHold) {
                    // onPress runs for every press, and tryAwaitRelease suspends until the finger
                    // lifts or the gesture is cancelled. Speed hold ends here only if a long press
                    // started it.
                    engine.endSpeedHold()
                    feedback.isSpeedHold = false
                }
            },
            onTap = {
                engine.showOverlay(!state.isOverlayShown)
                presenter.onKeyDown(-1)
            },
        )
    }
    .pointerInput(isFullscreen) {
        // The audio manager and max volume are read once each time this block restarts. maxVol is
        // at least 1, so the division in onDragStart cannot divide by zero.
        val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val maxVol = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        // 0 = none, -1 = left edge (brightness), 1 = right edge (volume)
        var zone = 0
        // These variables live for the whole pointerInput block. volume and brightness are re-read
        // from the system at each drag start, so changes made elsewhere are picked up.
        var volume = 0f
        // A negative screenBrightness on the window means no override is set, so the drag starts
        // from the 0.5 midpoint instead.
        var brightness = 0.5f
        // dragY sums the signed vertical travel of one drag. It is positive when the finger moves
        // down, and onDragEnd uses it to detect swipes.
        var dragY = 0f
        detectVerticalDragGestures(
            onDragStart = { pos ->
                dragY = 0f
                if (isFullscreen) {
                    // Side zones exist only in fullscreen. For example, with a width of 1080, x <
                    // 360 controls brightness, x > 720 controls volume, and the middle third is
                    // left for swipes.
                    zone = when {
                        pos.x < size.width / 3f -> -1
                        pos.x > size.width * 2 / 3f -> 1
                        else -> 0
                    }
                } else zone = 0
                volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / maxVol
                val window = (context as? Activity)?.window
                brightness = window?.attributes?.screenBrightness?.takeIf { it >= 0f } ?: 0.5f
            },
            onDragEnd = {
                feedback.levelIcon = null
                val edge = size.height / 5f
                if (zone == 0) {
                    // Only drags in zone 0 act here, and they must travel more than a fifth of the
                    // height (over 200 px on a 1000 px view). In fullscreen, a downward swipe
                    // leaves fullscreen. Otherwise, an upward swipe enters fullscreen and a
                    // downward swipe closes.
                    when {
                        isFullscreen && dragY > edge -> onToggleFullscreen()
                        !isFullscreen && dragY < -edge -> onToggleFullscreen()
                        !isFullscreen && dragY > edge -> onClose()
                    }
                }
            },
            onDragCancel = { feedback.levelIcon = null },
            onVerticalDrag = { change, delta ->
                change.consume()
                dragY += delta
                val step = -delta / size.height
                when (zone) {
                    -1 -> {
                        // step is the negated delta over the height, so dragging up raises the
                        // level, and one full-height swipe spans the whole range. The value stays
                        // between 0.01 and 1.
                        brightness = (brightness + step).coerceIn(0.01f, 1f)
                        (context as? Activity)?.window?.let { window ->
                            val lp = window.attributes
                            // The attributes object must be assigned back to the window for the
                            // new brightness to take effect.
                            lp.screenBrightness = brightness
                            window.attributes = lp
                        }
                        // A non-null levelIcon makes the overlay show the level bar. onDragEnd and
                        // onDragCancel clear it again.
                        feedback.levelIcon = Icons.Default.BrightnessMedium
                        feedback.level = brightness
                    }
                    // volume is tracked as a float so that small drag deltas build up between the
                    // integer volume steps.
                    1 -> {
                        volume = (volume + step).coerceIn(0f, 1f)
                        // The index is truncated, so with maxVol 15 and volume 0.5 it becomes 7. A
                        // flags value of 0 asks for no system volume UI.
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (volume * maxVol).toInt(), 0)
                        feedback.levelIcon = Icons.AutoMirrored.Filled.VolumeUp
                        feedback.level = volume
                    }
                }
            },
        )
    }

/** Visual feedback for the active gestures: double-tap seek indicator, hold-to-speed badge, level bar. */
@Composable
fun BoxScope.GestureFeedbackOverlay(feedback: GestureFeedback) {
    // These are local copies, so the bubble keeps its value while the hide delay runs.
    var shownSeconds by remember { mutableIntStateOf(0) }
    var shownSide by remember { mutableIntStateOf(1) }
    // Each new seekEvents value cancels the running effect and starts it again, so every
    // double-tap restarts the 700 ms hide timer. A zero value skips the first composition.
    LaunchedEffect(feedback.seekEvents) {
        if (feedback.seekEvents == 0) return@LaunchedEffect
        shownSeconds = feedback.seekSeconds
        shownSide = if (shownSeconds > 0) 1 else -1
        delay(700)
        shownSeconds = 0
        // Clearing the shared total makes the next double-tap after the bubble hides start again
        // from ±10.
        feedback.seekSeconds = 0
    }

    // Double-tap +10s/-10s bubble on the tapped side
    AnimatedVisibility(
        visible = shownSeconds != 0,
        modifier = Modifier.align(if (shownSide > 0) Alignment.CenterEnd else Alignment.CenterStart),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 32.dp)
                .background(Color.Black.copy(alpha = 0.45f), CircleShape)
                .padding(18.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                if (shownSeconds > 0) Icons.Default.FastForward else Icons.Default.FastRewind,
                contentDescription = null,
                tint = Color.White,
            )
            // Negative values already carry their own minus sign, so only positive values get a
            // "+".
            Text(
                text = "${if (shownSeconds > 0) "+" else ""}$shownSeconds s",
                color = Color.White,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    // Hold-to-speed badge
    AnimatedVisibility(
        visible = feedback.isSpeedHold,
        modifier = Modifier.align(Alignment.TopCenter),
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        Text(
            text = "2x",
            color = Color.White,
            modifier = Modifier
                .padding(top = 24.dp)
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
                .padding(horizontal = 12.dp, vertical = 6.dp),
        )
    }

    // Volume / brightness level indicator (centered)
    feedback.levelIcon?.let { icon ->
        Row(
            modifier = Modifier.align(Alignment.Center)
                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(16.dp))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(icon, contentDescription = null, tint = Color.White)
            Box(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .width(120.dp)
                    .height(4.dp)
                    .background(Color.White.copy(alpha = 0.3f), CircleShape),
                contentAlignment = Alignment.TopStart,
            ) {
                // The inner bar's width is the level as a fraction of the 120 dp track, clamped to
                // 0..1.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(feedback.level.coerceIn(0f, 1f))
                        .fillMaxHeight()
                        .background(Color.White, CircleShape),
                )
            }
        }
    }
}

/** Haptic tap for long-press (speed hold). */
@Composable
fun rememberGestureHaptic(): () -> Unit {
    val haptic = LocalHapticFeedback.current
    // Keying remember on haptic returns the same lambda across recompositions until the haptic
    // provider changes.
    return remember(haptic) { { haptic.performHapticFeedback(HapticFeedbackType.LongPress) } }
}

/*
 * Draws the video player overlay in Compose: a dimmed full-screen scrim with a top bar, centre
 * transport buttons, and a bottom bar holding the time label, the fullscreen toggle and a seek
 * slider. Every control reads `PlayerUiState`. User actions go to `PlaybackPresenter`, to
 * `PlaybackActivity` as the playback engine, or to both. Many actions also call
 * `presenter.onKeyDown(-1)` after their main call. While the thumb is dragged, the seek slider
 * keeps its own fraction. On release it commits the position to the presenter, the engine and the
 * shared state, in that order.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Hd
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.outlined.ClosedCaptionOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter
import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.theme.YouTubeRed

import java.text.NumberFormat

/** Standard quick-speed steps for the one-tap speed chip. */
private val QUICK_SPEEDS = listOf(1.0f, 1.5f, 2.0f)

/**
 * The contextual player overlay. One layout for both modes — only the top bar and the
 * fullscreen-toggle icon change. Applies the system-bar inset only in fullscreen.
 */
@Composable
fun PlayerControls(
    state: PlayerUiState,
    presenter: PlaybackPresenter,
    engine: PlaybackActivity,
    onToggleFullscreen: () -> Unit,
    onBack: () -> Unit,
    isFullscreen: Boolean,
    gestures: Modifier
) {
    // System-bar insets only apply to the edge-to-edge player surface (fullscreen).
    val insetMod = if (isFullscreen) Modifier.windowInsetsPadding(WindowInsets.safeDrawing) else Modifier

    // The caller's gesture modifier is chained after the scrim background, so it attaches to the
    // full-size box. The bars and buttons below are laid out inside that box.
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = 0.45f))
        .then(gestures)) {

        // ---- Top bar: back + title ----
        Row(
            modifier = insetMod
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .padding(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This always calls `onBack`, in both modes. Only the glyph differs: a back arrow in
            // fullscreen and a down chevron otherwise, with the same content description.
            IconButton(onClick = onBack) {
                Icon(
                    if (isFullscreen) Icons.AutoMirrored.Filled.ArrowBack else Icons.Default.KeyboardArrowDown,
                    contentDescription = stringResource(R.string.mobile_back),
                    tint = Color.White
                )
            }
            // The Elvis operator binds inside the fullscreen branch, so a null title shows as
            // empty. Outside fullscreen the text is always empty but still takes `weight(1f)`,
            // which pushes the speed, caption, HD and grid buttons to the right edge.
            Text(
                text = if (isFullscreen) state.title ?: "" else "",
                modifier = Modifier.weight(1f),
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )

            // Speed — one tap cycles 1.0x → 1.5x → 2.0x; long-press forwards the speed action.
            SpeedButton(state, presenter, engine)

            // Captions
            IconButton(onClick = { presenter.onButtonClicked(R.id.lb_control_closed_captioning, state.buttonState(R.id.lb_control_closed_captioning)) }) {
                // Only a button state of exactly 1 shows the filled captions icon; any other value
                // shows the outlined "off" icon. The click passes the current state to the
                // presenter and does not change it here.
                Icon(
                    if (state.buttonState(R.id.lb_control_closed_captioning) == 1)
                        Icons.Default.ClosedCaption else Icons.Outlined.ClosedCaptionOff,
                    contentDescription = null,
                    tint = Color.White
                )
            }
            // HQ
            IconButton(onClick = { presenter.onButtonClicked(R.id.lb_control_high_quality, state.buttonState(R.id.lb_control_high_quality)) }) {
                // The HD button sends the current high-quality button state to the presenter, the
                // same way the captions button does.
                Icon(Icons.Default.Hd, contentDescription = stringResource(R.string.high_quality), tint = Color.White)
            }
            // Fullscreen mode shows the suggestion strip toggle
            if (isFullscreen && !state.suggestions.isEmpty) {
                // This appears only in fullscreen when there are suggestions. It asks the engine
                // for the opposite of the current `isSuggestionsShown`, so each tap toggles the
                // strip.
                IconButton(onClick = { engine.showSuggestions(!state.isSuggestionsShown) }) {
                    Icon(Icons.Default.GridView, contentDescription = null, tint = Color.White)
                }
            }
        }

        // ---- Center: transport controls ----
        Row(
            modifier = Modifier.align(Alignment.Center),
            horizontalArrangement = Arrangement.spacedBy(28.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Previous and next go only to the presenter; the engine is not called directly.
            IconButton(onClick = { presenter.onPreviousClicked() }) {
                Icon(Icons.Default.SkipPrevious, contentDescription = null, modifier = Modifier.size(36.dp), tint = Color.White)
            }
            // While buffering, a 64 dp spacer takes the play button's place. It matches the
            // button's 64 dp size, so the skip buttons keep the same positions.
            if (state.isBuffering) {
                Spacer(Modifier.size(64.dp))
            } else {
                // Shared flat circular surface painted over the video — neutral black in both themes.
                Surface(shape = CircleShape, color = Color.Black.copy(alpha = 0.35f)) {
                    IconButton(
                        onClick = {
                            if (state.isPlaying) {
                                // The branch is chosen from `isPlaying` at tap time. Both the
                                // presenter and the engine are told, and `onKeyDown(-1)` follows
                                // in either case.
                                presenter.onPauseClicked(); engine.setPlayWhenReady(false)
                            } else {
                                presenter.onPlayClicked(); engine.setPlayWhenReady(true)
                            }
                            presenter.onKeyDown(-1)
                        },
                        modifier = Modifier.size(64.dp)
                    ) {
                        // The icon and its spoken label both follow `isPlaying`, so they switch
                        // together when the state updates.
                        Icon(
                            if (state.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                            contentDescription = stringResource(if (state.isPlaying) R.string.mobile_pause else R.string.mobile_play),
                            modifier = Modifier.size(44.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
            IconButton(onClick = { presenter.onNextClicked() }) {
                Icon(Icons.Default.SkipNext, contentDescription = null, modifier = Modifier.size(36.dp), tint = Color.White)
            }
        }

        // ---- Bottom bar: seek + time + fullscreen ----
        Column(
            modifier = insetMod
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(horizontal = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // For live video the duration is replaced by a label; otherwise it shows position over
            // duration.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Live: a red "LIVE" label instead of a ticking duration.
                val isLive = state.video?.isLive == true
                // `isLive == true` treats a null video as not live. For example, 65 000 ms of 3
                // 725 000 ms renders as "1:05 / 1:02:05".
                Text(
                    text = if (isLive) "LIVE" else "${formatTime(state.positionMs)} / ${formatTime(state.durationMs)}",
                    modifier = Modifier.padding(start = 4.dp).weight(1f),
                    color = if (isLive) YouTubeRed else Color.White,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Medium
                )
                // The fullscreen icon and its description are chosen by mode, and the click is
                // handed straight to the caller.
                IconButton(onClick = onToggleFullscreen) {
                    Icon(
                        if (isFullscreen) Icons.Default.FullscreenExit else Icons.Default.Fullscreen,
                        contentDescription = stringResource(
                            if (isFullscreen) R.string.mobile_exit_fullscreen else R.string.mobile_fullscreen
                        ),
                        tint = Color.White
                    )
                }
            }
            // The seek bar sits below the time row, at the bottom of the column.
            SeekBar(state, presenter, engine)
        }
    }
}

/**
 * Renders the segment tint strip and a slider that shows playback progress. While dragging, the
 * slider shows the finger's fraction instead and commits a seek only when the drag finishes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SeekBar(state: PlayerUiState, presenter: PlaybackPresenter, engine: PlaybackActivity) {
    // Coercing the duration to at least 1 ms avoids dividing by zero when it is unknown (0). In
    // that case any positive position clamps the fraction to 1.
    val duration = state.durationMs.coerceAtLeast(1).toFloat()
    // A null value means no drag is in progress. It survives recomposition, so position updates
    // from playback do not move the thumb under the finger.
    var dragFraction: Float? by remember { mutableStateOf(null) }
    // For example, 30 000 ms of 120 000 ms gives 0.25. Values outside 0..1 are clamped so the
    // slider never gets an out-of-range value.
    val positionFraction = (state.positionMs.toFloat() / duration).coerceIn(0f, 1f)

    // A slider with a small thumb and a thin track in the app theme colors. The chapter-marker tint sits
    // behind its track, inset by the thumb radius so it aligns with the track rather than the thumb span.
    val interaction = remember { MutableInteractionSource() }
    // One colour set is shared by the slider, its custom thumb and its custom track so all three
    // match.
    val colors = SliderDefaults.colors(
        thumbColor = YouTubeRed,
        activeTrackColor = YouTubeRed,
        inactiveTrackColor = Color.White.copy(alpha = 0.30f)
    )
    // The thumb is 14 dp. Half of it (7 dp) pads each side of the marker strip, so strip
    // x-coordinates line up with the track's usable span.
    val thumbSize = 14.dp
    Box(modifier = Modifier
        .fillMaxWidth()
        .height(36.dp), contentAlignment = Alignment.Center) {
        // Chapter / skip-segment markers — a thin full-width tint strip behind the slider, so all
        // segment colors are visible at their true locations.
        if (state.segments.isNotEmpty()) {
            // The strip is drawn first, so the slider is painted on top of it in the centred box.
            Canvas(modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = thumbSize / 2)
                .height(4.dp)) {
                // Each segment's start and end are clamped to 0..1 and scaled to the strip width.
                // The width is kept at 2 px or more, so an empty or reversed segment still shows.
                // For example, at 700 px width, 0.1..0.1 draws 2 px at x = 70.
                state.segments.forEach { seg ->
                    val x0 = seg.startProgress.coerceIn(0f, 1f) * size.width
                    val x1 = seg.endProgress.coerceIn(0f, 1f) * size.width
                    drawRect(
                        color = Color(seg.color),
                        topLeft = Offset(x0, 0f),
                        size = Size((x1 - x0).coerceAtLeast(2f), size.height)
                    )
                }
            }
        }
        // On release, the fraction (the drag value, or the current position if no drag was stored)
        // is multiplied by the duration. For example, 0.5 × 120 000 gives 60 000 ms. The presenter
        // and engine are told, and `state.positionMs` is set before `dragFraction` is cleared.
        // Without that, the thumb could jump back to the old position until the next update
        // arrives.
        Slider(
            value = dragFraction ?: positionFraction,
            onValueChange = { f -> dragFraction = f; presenter.onKeyDown(-1) },
            onValueChangeFinished = {
                val f = dragFraction ?: positionFraction
                val newPos = (f * duration).toLong()
                presenter.onSeekPositionChanged(newPos)
                engine.setPositionMs(newPos)
                state.positionMs = newPos
                presenter.onSeekEnd()
                dragFraction = null
            },
            interactionSource = interaction,
            colors = colors,
            thumb = {
                SliderDefaults.Thumb(
                    interactionSource = interaction,
                    colors = colors,
                    thumbSize = DpSize(thumbSize, thumbSize)
                )
            },
            // Thin line (not the chunky default track), with no stop indicator and no gap at the thumb.
            track = { sliderState ->
                SliderDefaults.Track(
                    sliderState = sliderState,
                    modifier = Modifier.height(3.dp),
                    colors = colors,
                    drawStopIndicator = null,
                    thumbTrackGapSize = 0.dp
                )
            }
        )
    }
}

/**
 * One-tap playback-speed chip: cycles 1.0×/1.5×/2.0×. Long-press triggers the `action_video_speed`
 * button action. A non-1.0× speed is highlighted.
 */
@Composable
private fun SpeedButton(state: PlayerUiState, presenter: PlaybackPresenter, engine: PlaybackActivity) {
    // Renders the speed chip. A tap cycles the engine's speed through `QUICK_SPEEDS`, and a long
    // press forwards the speed action to the presenter.
    val speed = state.speed
    // Any speed other than exactly 1.0 gets the highlight, including speeds not in `QUICK_SPEEDS`.
    val active = speed != 1.0f
    // The label is rebuilt only when the speed changes. It uses the default locale with at most
    // two fraction digits: 1.0 shows "1×", 1.5 shows "1.5×" and 1.25 shows "1.25×" (with a period
    // decimal separator).
    val label = remember(speed) {
        NumberFormat.getNumberInstance().run { maximumFractionDigits = 2; format(speed) + "×" }
    }
    // A tap looks up the current speed by exact float match. 1.0 goes to 1.5 and 1.5 goes to 2.0.
    // 2.0 runs off the end (`getOrNull` returns null), so it wraps to 1.0. A speed not in the
    // list, such as 1.25, gives index -1, so the next index is 0 and the speed becomes 1.0. Only
    // the engine gets the new speed; the presenter receives just `onKeyDown(-1)`.
    Box(
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (active) Color.White.copy(alpha = 0.20f) else Color.Transparent)
            .combinedClickable(
                onClick = {
                    val next = QUICK_SPEEDS.getOrNull(QUICK_SPEEDS.indexOf(speed) + 1) ?: QUICK_SPEEDS.first()
                    engine.setSpeed(next)
                    presenter.onKeyDown(-1)
                },
                onLongClick = {
                    presenter.onButtonLongClicked(R.id.action_video_speed,
                        state.buttonState(R.id.action_video_speed))
                },
                onClickLabel = stringResource(R.string.video_speed)
            )
            .padding(horizontal = 10.dp, vertical = 8.dp)
    ) {
        // The label is the locale-formatted speed computed above.
        Text(text = label, color = Color.White, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * Integer division truncates to whole seconds. The hour field appears only when it is non-zero,
 * and minutes are zero-padded only when hours are shown. For example, 3 725 000 ms gives "1:02:05"
 * and 65 000 ms gives "1:05".
 */
private fun formatTime(ms: Long): String {
    val totalSec = ms / 1000
    val h = totalSec / 3600
    val m = (totalSec % 3600) / 60
    val s = totalSec % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
}

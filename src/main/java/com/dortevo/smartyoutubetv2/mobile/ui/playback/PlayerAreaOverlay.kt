/*
 * Stacks the player controls and, when one is known, a quality badge inside a single box that
 * fills the video area. Every argument except the state's quality text goes straight to
 * PlayerControls, which handles the gestures, fullscreen and back actions.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter

/** The controls over the video, with the resolved quality label (e.g. "1080p") at top-left. */
@Composable
fun PlayerAreaOverlay(
    state: PlayerUiState,
    presenter: PlaybackPresenter,
    activity: PlaybackActivity,
    onToggleFullscreen: () -> Unit,
    onBack: () -> Unit,
    isFullscreen: Boolean,
    gestureModifier: Modifier,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Drawn first, so the badge emitted later in the same Box paints on top of the controls.
        PlayerControls(state, presenter, activity, onToggleFullscreen, onBack, isFullscreen, gestureModifier)
        // A null qualityInfo shows no badge. The second padding comes after the background, so the
        // dark rounded box extends beyond the text on every side.
        state.qualityInfo?.let { quality ->
            Text(
                text = quality,
                color = Color.White,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(start = 16.dp, top = 56.dp)
                    .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
            )
        }
    }
}

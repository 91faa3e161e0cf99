package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Observable state drawn by the gesture overlay.
 */
class GestureFeedback {
    /** Signed seconds the current seek gesture has accumulated. */
    var seekSeconds by mutableIntStateOf(0)

    /** Counter bumped on every seek event, so repeated equal values still register as changes. */
    var seekEvents by mutableIntStateOf(0)

    /**
     * Each property is a separate snapshot state, so a composable recomposes only when one it
     * reads changes.
     */
    var isSpeedHold by mutableStateOf(false)

    /** Icon and value of the level indicator. */
    var levelIcon: ImageVector? by mutableStateOf(null)
    var level by mutableFloatStateOf(0f)
}

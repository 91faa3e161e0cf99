package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * An entry in the player's action row. [activeIcon] is shown in the active state and defaults to [icon].
 */
internal class PlayerAction(
    val id: Int,
    val label: String,
    val icon: ImageVector,
    val activeIcon: ImageVector = icon,
)

package com.dortevo.smartyoutubetv2.mobile.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The red of live badges, watch progress and the player's seek bar. */
val YouTubeRed = Color(0xFFFF0033)

/** Secondary text of the navigation lists. */
val NaviTextSecondary = Color(0xFF9E9E9E)

/** The app's Material 3 theme, dark or light (by default as the system is). */
@Composable
fun SuperTubeTheme(dark: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (dark) darkColorScheme(primary = YouTubeRed) else lightColorScheme(primary = YouTubeRed),
        content = content,
    )
}

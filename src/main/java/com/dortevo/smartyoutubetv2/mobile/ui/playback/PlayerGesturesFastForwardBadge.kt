/*
 * Draws a small rounded pill that reads "2×" next to a fast forward glyph, shown during the
 * player's gesture handling. The extension receiver means it can only be called inside
 * AnimatedVisibility content, which supplies its enter and exit animation.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The AnimatedVisibilityScope receiver is not used inside the body and only restricts where the
 * badge can be placed.
 */
@Composable
internal fun AnimatedVisibilityScope.PlayerGesturesFastForwardBadge() {
    // Modifier order matters. The first padding adds 16 dp outside the background. The second
    // padding insets the content, so the pill reaches 12 dp past the text and icon on each side
    // and 6 dp above and below them.
    Row(
        modifier = Modifier
            .padding(top = 16.dp)
            .background(
                color = Color.Black.copy(alpha = 0.6f),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // The label is a literal rather than a string resource, so it is the same in every locale.
        // The row puts 4 dp between it and the icon.
        Text(
            text = "2×",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
        // The null content description keeps this decorative glyph out of accessibility, leaving
        // the "2×" text to carry the meaning.
        Icon(
            imageVector = Icons.Default.FastForward,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
    }
}

/*
 * Draws the favorite chip's icon at the standard filter-chip icon size: a filled heart when the
 * item is a favorite and an outlined heart otherwise.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

private class ActionChipsFavoriteIcon(private val isFavorite: Boolean) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // No content description is given, so accessibility services treat the icon as decorative.
        Icon(
            imageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = null,
            modifier = Modifier.size(FilterChipDefaults.IconSize)
        )
    }
}

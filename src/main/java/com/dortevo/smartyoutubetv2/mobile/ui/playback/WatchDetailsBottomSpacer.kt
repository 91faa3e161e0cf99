/*
 * Adds an empty lazy list item as tall as the bottom navigation bar inset, so the last watch
 * details row can scroll clear of the system bar.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun LazyItemScope.WatchDetailsBottomSpacer() {
    // The height follows the inset as it changes and is zero when the navigation bars report no
    // bottom inset.
    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
}

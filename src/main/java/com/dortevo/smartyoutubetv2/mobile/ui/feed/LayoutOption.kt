/*
 * Pairs a FeedLayout with its label string resource and icon.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.ui.graphics.vector.ImageVector
import com.dortevo.smartyoutubetv2.mobile.prefs.FeedLayout

internal class LayoutOption(
    val layout: FeedLayout,
    val labelRes: Int,
    val icon: ImageVector,
)

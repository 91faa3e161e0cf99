/*
 * Keeps the navigation-bar spacer grid item in one object field, so the same lambda instance is
 * reused.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal object MultiRowGridSlots {
    @JvmField
    internal val navigationBarSpacerItem: @Composable LazyGridItemScope.() -> Unit = {
        NavigationBarSpacer()
    }
}

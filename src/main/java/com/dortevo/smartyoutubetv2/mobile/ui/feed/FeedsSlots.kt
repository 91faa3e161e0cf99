/*
 * Wraps NavigationBarSpacer as reusable item lambdas, one for lazy grids and one for lazy lists,
 * since the two item scopes are different receiver types.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal object FeedsSlots {
    @JvmField
    val navigationBarSpacerGridItem: @Composable LazyGridItemScope.() -> Unit = {
        NavigationBarSpacer()
    }

    @JvmField
    val navigationBarSpacerListItem: @Composable LazyItemScope.() -> Unit = {
        NavigationBarSpacer()
    }
}

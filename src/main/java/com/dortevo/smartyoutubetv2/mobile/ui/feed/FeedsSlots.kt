package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal object ComposableSingletonsFeeds {
    /**
     * Shared spacer items, one per lazy scope type: grid here, list below.
     */
    @JvmField
    val `lambda-1`: @Composable LazyGridItemScope.() -> Unit = {
        NavigationBarSpacer()
    }

    @JvmField
    val `lambda-2`: @Composable LazyItemScope.() -> Unit = {
        NavigationBarSpacer()
    }
}

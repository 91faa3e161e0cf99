package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Composable lambdas used by BrowseScreen, each created once and reused.
 */
internal object ComposableSingletonsBrowseScreenKt {
    
    /**
     * Each property keeps one lambda instance, so every use passes the same reference. The names
     * do not follow numeric order (lambda_6 maps to ComposableSingletonsBrowseScreen22), so match
     * by name, not position.
     *
     * The LazyItemScope receiver means it can only serve as lazy list item content.
     */
    internal val lambda_6: @Composable LazyItemScope.() -> Unit = ComposableSingletonsBrowseScreen22
    
    internal val lambda_7: @Composable () -> Unit = ComposableSingletonsBrowseScreen23
    
    internal val lambda_8: @Composable (() -> Unit) = ComposableSingletonsBrowseScreen24
    
    internal val lambda_9: @Composable () -> Unit = ComposableSingletonsBrowseScreen25
    
    internal val lambda_10: @Composable () -> Unit = ComposableSingletonsBrowseScreen2
    
    internal val lambda_11: @Composable () -> Unit = ComposableSingletonsBrowseScreen3
    
    internal val lambda_12: @Composable () -> Unit = ComposableSingletonsBrowseScreen4
    
    internal val lambda_15: @Composable () -> Unit = ComposableSingletonsBrowseScreen7
    
    internal val lambda_16: @Composable (RowScope.() -> Unit) = ComposableSingletonsBrowseScreen8
    
    /**
     * Shows the localized close label. Its RowScope receiver means it can only be invoked from a
     * Row-scoped slot, such as a text button's content.
     */
    internal val lambda_17: @Composable (RowScope.() -> Unit) = ComposableSingletonsBrowseScreen9
    
    internal val lambda_25: @Composable LazyItemScope.() -> Unit = ComposableSingletonsBrowseScreen18
}

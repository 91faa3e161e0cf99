package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Composable lambdas used by BrowseScreen, each created once and reused.
 */
internal object BrowseScreenSlots {
    
    /**
     * Each property keeps one lambda instance, so every use passes the same reference.
     *
     * The LazyItemScope receiver means it can only serve as lazy list item content.
     */
    internal val settingsHeaderItem: @Composable LazyItemScope.() -> Unit = SettingsHeaderItem
    
    internal val checkUpdatesTitle: @Composable () -> Unit = CheckUpdatesTitleText
    
    internal val checkUpdatesSummary: @Composable (() -> Unit) = CheckUpdatesSummaryText
    
    internal val checkUpdatesIcon: @Composable () -> Unit = CheckUpdatesIcon
    
    internal val wifiOnlyTitle: @Composable () -> Unit = WifiOnlyTitleText
    
    internal val wifiOnlySummary: @Composable () -> Unit = WifiOnlySummaryText
    
    internal val wifiOnlyIcon: @Composable () -> Unit = WifiOnlyIcon
    
    internal val linksHelpIcon: @Composable () -> Unit = LinksHelpIcon
    
    internal val openSettingsLabel: @Composable (RowScope.() -> Unit) = OpenSettingsLabel
    
    /**
     * Shows the localized close label. Its RowScope receiver means it can only be invoked from a
     * Row-scoped slot, such as a text button's content.
     */
    internal val closeLabel: @Composable (RowScope.() -> Unit) = CloseLabel
    
    internal val settingsFooterItem: @Composable LazyItemScope.() -> Unit = SettingsFooterItem
}

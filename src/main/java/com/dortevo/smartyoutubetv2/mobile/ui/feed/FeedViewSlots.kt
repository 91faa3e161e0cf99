/*
 * Holds two composable slot lambdas, a navigation-bar spacer for lazy grid items and a
 * more-options icon, in object fields so callers pass the same instance each time instead of a new
 * lambda.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

internal object FeedViewSlots {
    @JvmField
    val navigationBarSpacerItem: @Composable LazyGridItemScope.() -> Unit = {
        NavigationBarSpacer()
    }

    /**
     * The label comes from a string resource, so screen readers announce the localized text.
     */
    @JvmField
    val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.mobile_more_options),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

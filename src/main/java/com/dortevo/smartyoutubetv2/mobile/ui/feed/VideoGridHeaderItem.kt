package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Adapts an index-free header into a [LazyGridItemScope] item body.
 */
internal class VideoGridHeaderItem(
    private val header: @Composable () -> Unit,
) {
    /**
     * The scope is ignored; the header renders the same way in every grid cell.
     */
    @Composable
    operator fun invoke(scope: LazyGridItemScope) = header()
}

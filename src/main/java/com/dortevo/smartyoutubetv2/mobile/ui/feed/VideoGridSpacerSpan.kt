package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Makes the video grid's trailing navigation-bar spacer span every column of the grid line.
 */
internal object VideoGridSpacerSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope) =
        GridItemSpan(scope.maxLineSpan)
}

package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Makes the video grid's header span every column of the grid line.
 */
internal object VideoGridHeaderSpan : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope) =
        GridItemSpan(scope.maxLineSpan)
}

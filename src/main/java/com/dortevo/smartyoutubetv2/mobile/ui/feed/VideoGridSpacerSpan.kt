package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Same full-width span as VideoGridFullSpan.
 */
internal object VideoGridFullSpanTwo : (LazyGridItemSpanScope) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope) =
        GridItemSpan(scope.maxLineSpan)
}

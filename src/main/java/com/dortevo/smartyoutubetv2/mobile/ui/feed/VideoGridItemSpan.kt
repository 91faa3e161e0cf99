/*
 * Adapts a span function that takes the video into the index-only span lambda that a lazy grid
 * expects. It looks up the video by index before delegating, and an index outside items throws.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

internal class VideoGridItemSpan(
    private val span: (LazyGridItemSpanScope, Int, Video) -> GridItemSpan,
    private val items: List<Video>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan =
        span(scope, i, items[i])
}

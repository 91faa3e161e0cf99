/*
 * Returns 1 for a shorts video at index i and 0 for any other; an index outside items throws.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

internal class VideoGridItemContentType(
    private val items: List<Video>,
) : (Int) -> Int {
    override fun invoke(i: Int): Int = if (items[i].isShorts) 1 else 0
}

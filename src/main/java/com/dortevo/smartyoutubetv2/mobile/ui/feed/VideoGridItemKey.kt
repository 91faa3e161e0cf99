/*
 * Looks up the video at index i and passes both the index and the video to the supplied key
 * function.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

internal class VideoGridItemKey(
    private val key: (Int, Video) -> Any,
    private val items: List<Video>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}

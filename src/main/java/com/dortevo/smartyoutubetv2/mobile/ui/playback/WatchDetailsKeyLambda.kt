/*
 * Turns an index-and-video key function into the index-only key lambda that lazy lists take.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

private fun watchDetailsKeyLambda(key: (Int, Video) -> Any, items: List<Video>): (Int) -> Any =
    { index: Int -> key(index, items[index]) }

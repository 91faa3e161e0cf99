/*
 * Builds a content-type lambda that reports "video" for every index.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

private fun watchDetailsTypeLambda(items: List<Video>): (Int) -> Any =
    { index: Int ->
        items[index]
        "video"
    }

/*
 * Groups the click, long-click and scroll-end callbacks, each receiving the Video concerned.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

class VideoActions(
    val onClick: (Video) -> Unit,
    val onLongClick: (Video) -> Unit,
    val onScrollEnd: (Video) -> Unit,
)

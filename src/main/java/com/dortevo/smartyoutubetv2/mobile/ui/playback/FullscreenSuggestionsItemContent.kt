/*
 * Draws one fullscreen suggestion: the video at the given index, shown as a feed video item inside
 * a translucent black card with rounded corners.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoItem

internal class FullscreenItem(
    private val items: List<Video>,
    private val actions: VideoActions
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException, so the index must come from the
        // same list that sized the lazy list.
        val video = items[index]
        // The card has 12 dp corners and is black at 60% opacity, so the playback behind it stays
        // partly visible. The item inside is fixed at 220 dp wide with 4 dp padding.
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = Color.Black.copy(alpha = 0.6f),
            content = {
                VideoItem(
                    video,
                    actions,
                    Modifier.width(220.dp).padding(4.dp),
                    true
                )
            }
        )
    }
}

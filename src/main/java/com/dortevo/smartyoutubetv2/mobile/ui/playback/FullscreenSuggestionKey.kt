/*
 * Returns the same key string for every video and ignores the video passed in.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import com.dortevo.smartyoutubetv2.common.app.models.data.Video

private object FullscreenSuggestionKey : (Video) -> String {
    override fun invoke(it: Video): String = "video"
}

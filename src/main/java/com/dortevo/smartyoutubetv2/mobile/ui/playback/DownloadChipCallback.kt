/*
 * Acts as the callback for loaded download options. It stores the format info and its option list
 * together as one pair in the options state, then clears the loading flag so the UI stops showing
 * progress.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.playback

import androidx.compose.runtime.MutableState
import com.dortevo.mediaserviceinterfaces.data.MediaItemFormatInfo
import com.dortevo.smartyoutubetv2.mobile.download.Downloads

private class DownloadChipCallback(
    private val optionsState: MutableState<Pair<MediaItemFormatInfo, List<Downloads.Option>>?>,
    private val loadingState: MutableState<Boolean>
) : (MediaItemFormatInfo, List<Downloads.Option>) -> Unit {
    override fun invoke(info: MediaItemFormatInfo, list: List<Downloads.Option>) {
        optionsState.value = info to list
        loadingState.value = false
    }
}

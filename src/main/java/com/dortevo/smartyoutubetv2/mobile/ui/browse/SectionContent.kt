/*
 * Holds what one browse section has loaded: a video feed, a channel list, the chosen channel,
 * settings items and an error, with the last three kept as Compose state so readers recompose when
 * they change.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsItem
import com.dortevo.smartyoutubetv2.common.app.models.data.Video
import com.dortevo.smartyoutubetv2.common.app.models.errors.ErrorFragmentData
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState

/**
 * Content of one Browse section, held in Compose state so readers recompose on change.
 */
class SectionContent(val section: BrowseSection) {
    val feed = FeedState()
    val channels = FeedState()

    var selectedChannel by mutableStateOf<Video?>(null)
    var settings by mutableStateOf<List<SettingsItem>>(emptyList())
    var error by mutableStateOf<ErrorFragmentData?>(null)

    /**
     * Only feed, channels and settings count here, so a section that holds just an error or a
     * selected channel still reports itself as empty.
     */
    val isEmpty: Boolean get() = feed.isEmpty && channels.isEmpty && settings.isEmpty()

    fun clear() {
        feed.clear()
        channels.clear()
        selectedChannel = null
        settings = emptyList()
        error = null
    }
}

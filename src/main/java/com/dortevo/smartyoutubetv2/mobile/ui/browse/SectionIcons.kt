/*
 * Chooses the Material icon shown for each browse section and lists which section ids become
 * primary tabs. BrowseUiState reads PRIMARY_SECTIONS in order, so the tabs appear as 0, 15, 4 when
 * all three exist. sectionIcon matches the id in one when expression. Ids 0, 4 and 15 and the
 * favorites and channel groups store ids switch to a filled icon when selected. The remaining
 * known ids keep one outlined icon, and any other id gets a plain folder.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.PlaylistPlay
import androidx.compose.material.icons.automirrored.outlined.QueueMusic
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FolderShared
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.outlined.AccountBox
import androidx.compose.material.icons.outlined.Block
import androidx.compose.material.icons.outlined.ChildCare
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.FolderShared
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.Newspaper
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Slideshow
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material.icons.outlined.SportsSoccer
import androidx.compose.material.icons.outlined.Subscriptions
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material.icons.outlined.Whatshot
import androidx.compose.ui.graphics.vector.ImageVector
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore

/** Section ids shown as primary tabs, in order. */
val PRIMARY_SECTIONS = listOf(
    0,
    15,
    4,
)

/** Icon of a browse section; some sections use a filled variant when selected. */
fun sectionIcon(sectionId: Int, selected: Boolean = false): ImageVector = when (sectionId) {
    // Example: sectionIcon(0, true) gives Icons.Filled.Home, while sectionIcon(0) gives
    // Icons.Outlined.Home because selected defaults to false.
    0 -> if (selected) Icons.Filled.Home else Icons.Outlined.Home
    4 -> if (selected) Icons.Filled.Subscriptions else Icons.Outlined.Subscriptions
    15 -> if (selected) Icons.Filled.Slideshow else Icons.Outlined.Slideshow
    // Store ids come from constants rather than literals, and when takes the first branch that
    // matches, so a store id equal to an earlier number would get that earlier icon.
    FavoritesStore.SECTION_ID -> if (selected) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder
    // From here on selected is ignored, so these sections look the same whether chosen or not.
    3 -> Icons.Outlined.History
    5 -> Icons.Outlined.MusicNote
    6 -> Icons.Outlined.Newspaper
    7 -> Icons.Outlined.SportsEsports
    8 -> Icons.AutoMirrored.Outlined.PlaylistPlay
    11 -> Icons.Outlined.Settings
    12 -> Icons.Outlined.AccountBox
    13 -> Icons.Outlined.ChildCare
    14 -> Icons.Outlined.Whatshot
    16 -> Icons.Outlined.Notifications
    17 -> Icons.Outlined.SportsSoccer
    19 -> Icons.Outlined.LiveTv
    20 -> Icons.Outlined.VideoLibrary
    21 -> Icons.AutoMirrored.Outlined.QueueMusic
    22 -> Icons.Outlined.Block
    // The same first-match rule holds for this id and the downloads id below.
    ChannelGroupsStore.SECTION_ID -> if (selected) Icons.Filled.FolderShared else Icons.Outlined.FolderShared
    // Downloads keeps its outlined icon even when selected.
    DownloadStore.SECTION_ID -> Icons.Outlined.Download
    else -> Icons.Outlined.Folder
}

package com.dortevo.smartyoutubetv2.mobile.channelgroups

/**
 * One channel group as the mobile UI understands it: [id], [title] and the member [channels].
 * A compose-state projection of the legacy ItemGroup (see ChannelGroupsStore). [iconUrl] is
 * carried through untouched.
 *
 * Member [GroupChannel]s carry the channelId because every mutation (merge, export, presence
 * lookup) matches on channels.
 */
data class ChannelGroupData(
    val id: String?,
    val title: String,
    val iconUrl: String?,
    val channels: List<GroupChannel>,
)

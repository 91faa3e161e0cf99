package com.dortevo.smartyoutubetv2.mobile.channelgroups

/** Link from a channel to a group. Only [channelId] is required. */
data class GroupChannel(
    val channelId: String,
    val title: String? = null,
    val iconUrl: String? = null,
)

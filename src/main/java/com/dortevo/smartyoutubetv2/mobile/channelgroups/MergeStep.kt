package com.dortevo.smartyoutubetv2.mobile.channelgroups

/** One proposed merge decision. */
data class MergeStep(
    val targetId: String?,
    val title: String,
    val iconUrl: String?,
    val newChannels: List<GroupChannel>,
)

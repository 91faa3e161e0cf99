/*
 * Holds two counts, groups and channels, as one immutable value.
 */
package com.dortevo.smartyoutubetv2.mobile.channelgroups

data class ImportResult(
    val groups: Int,
    val channels: Int,
)

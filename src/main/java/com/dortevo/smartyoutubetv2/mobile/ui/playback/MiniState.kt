package com.dortevo.smartyoutubetv2.mobile.ui.playback

/** Mini-player state. */
internal data class MiniState(
    val title: String,
    val author: String?,
    val thumbnail: String?,
    val playing: Boolean,
    val progress: Float,
)

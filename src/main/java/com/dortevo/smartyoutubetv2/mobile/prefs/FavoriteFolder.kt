package com.dortevo.smartyoutubetv2.mobile.prefs

/**
 * Data-class equality compares all four fields, including videos in order.
 */
data class FavoriteFolder(
    val id: Long,
    val name: String,
    val videos: List<FavoriteVideo>,
    // True while the folder still carries its built-in default name.
    val hasDefaultName: Boolean = false,
)

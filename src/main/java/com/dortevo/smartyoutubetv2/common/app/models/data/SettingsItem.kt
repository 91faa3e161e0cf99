package com.dortevo.smartyoutubetv2.common.app.models.data

/**
 * One entry of the settings section: the drawable names its kind, the click opens it.
 */
class SettingsItem(
    val title: String,
    val imageResId: Int,
    val description: String? = null,
    val onClick: (() -> Unit)? = null,
)

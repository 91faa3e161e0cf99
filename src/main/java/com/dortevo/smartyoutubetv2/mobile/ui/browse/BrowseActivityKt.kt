@file:JvmName("BrowseActivityKt")

package com.dortevo.smartyoutubetv2.mobile.ui.browse

import com.dortevo.smartyoutubetv2.mobile.R

/**
 * Icons of the settings items that only make sense on a TV.
 */
private val TV_ONLY_SETTINGS = setOf(
    R.drawable.settings_cast,
    R.drawable.settings_afr,
)

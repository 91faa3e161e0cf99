/*
 * Holds reusable scaffold slot contents: an empty actions row and a back-arrow icon with a
 * localized description.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

/**
 * Each slot is one lambda stored on this object, so every caller receives the same instance.
 */
internal object ScreenScaffoldSlots {
    // Empty row content
    val noActions: @Composable RowScope.() -> Unit = {}

    // Back arrow icon
    val backArrowIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.mobile_back))
    }
}

/*
 * Shared icon slots for the dialog screen: a back arrow and a right chevron, each a composable
 * lambda passed where an icon is expected.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.dialog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

/**
 * Uses the localized back string as its content description, so screen readers announce it.
 */
internal val backArrowIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.mobile_back)
    )
}

/**
 * Has a null content description, so accessibility services skip it.
 */
internal val chevronIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
}

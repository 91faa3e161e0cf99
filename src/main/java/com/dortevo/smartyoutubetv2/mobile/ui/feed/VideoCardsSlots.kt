/*
 * Keeps the more-options icon composable in an object field, so video cards share one lambda
 * instance; it draws the MoreVert icon tinted onSurfaceVariant with a localized content
 * description.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.feed

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dortevo.smartyoutubetv2.mobile.R

internal object VideoCardsSlots {
    @JvmField
    val moreOptionsIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.mobile_more_options),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

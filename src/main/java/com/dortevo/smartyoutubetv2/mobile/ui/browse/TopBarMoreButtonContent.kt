/*
 * Navigation icon slot of the top bar: a grid button that calls onShowMore and is shown only while
 * in a secondary section.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.dortevo.smartyoutubetv2.mobile.R

internal class TopBarMoreButtonContent(
    private val inSecondarySection: Boolean,
    private val onShowMore: () -> Unit
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Outside a secondary section nothing is emitted, so the app bar has no navigation icon
        // there.
        if (inSecondarySection) {
            IconButton(onClick = onShowMore) {
                Icon(Icons.Filled.GridView, contentDescription = stringResource(R.string.mobile_more))
            }
        }
    }
}

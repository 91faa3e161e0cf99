/*
 * Composable icon for the reorder button that follows a shared boolean state, so the icon changes
 * whenever something else toggles that state.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.SwapVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource

import com.dortevo.smartyoutubetv2.mobile.R

internal class ReorderIconContent(private val isReordering: MutableState<Boolean>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading value during composition subscribes to the state: true shows a check labelled
        // done, and false shows swap arrows labelled reorder.
        if (isReordering.value) {
            Icon(Icons.Default.Check, contentDescription = stringResource(R.string.mobile_done))
        } else {
            Icon(Icons.Outlined.SwapVert, contentDescription = stringResource(R.string.mobile_reorder))
        }
    }
}

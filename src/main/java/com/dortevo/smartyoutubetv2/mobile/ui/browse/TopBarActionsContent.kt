/*
 * Fills the top app bar's action row, in this order: a reorder toggle that appears only while the
 * more list is shown, a feed layout button that appears only when videos are shown, and then
 * search and account buttons that are always present. The reorder button's handler and icon share
 * the isReordering state. Tapping the button flips the state, and that change recomposes the icon.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import android.content.Context

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.dortevo.smartyoutubetv2.mobile.R
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedLayoutButton

internal class TopBarActionsContent(
    private val state: BrowseUiState,
    private val isReordering: MutableState<Boolean>,
    private val showsVideos: Boolean,
    private val context: Context
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        if (state.isMoreListShown) {
            // remember keyed on the state object keeps the same handler across recompositions and
            // builds a new one only when a different state object is passed.
            IconButton(
                onClick = remember(isReordering) { ReorderToggleAction(isReordering) },
                content = { ReorderIconContent(isReordering)() }
            )
        }
        if (showsVideos) FeedLayoutButton()
        // The search and account handlers are built again on each composition and only call their
        // presenter when tapped.
        IconButton(onClick = SearchAction(context)) {
            Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.search))
        }
        IconButton(onClick = AccountAction(context)) {
            Icon(Icons.Filled.AccountCircle, contentDescription = stringResource(R.string.mobile_account))
        }
    }
}

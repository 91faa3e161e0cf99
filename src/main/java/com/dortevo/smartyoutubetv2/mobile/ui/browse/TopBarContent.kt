/*
 * Assembles the top app bar by giving each of its three slots to its own content object: the
 * title, the navigation icon that holds the more button, and the action row. Each slot lambda
 * builds a new content object from the constructor values and invokes it during composition.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import android.content.Context

import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection

internal class TopBarContent(
    private val scrollBehavior: TopAppBarScrollBehavior,
    private val state: BrowseUiState,
    private val inSecondarySection: Boolean,
    private val selected: BrowseSection?,
    private val onShowMore: () -> Unit,
    private val isReordering: MutableState<Boolean>,
    private val showsVideos: Boolean,
    private val context: Context
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // In the actions slot, this is the RowScope that TopAppBar provides, and it is passed on
        // to TopBarActionsContent as its argument.
        TopAppBar(title = { TopBarTitleContent(state, inSecondarySection, selected)() }, navigationIcon = { TopBarMoreButtonContent(inSecondarySection, onShowMore)() }, actions = { TopBarActionsContent(state, isReordering, showsVideos, context)(this) }, scrollBehavior = scrollBehavior)
    }
}

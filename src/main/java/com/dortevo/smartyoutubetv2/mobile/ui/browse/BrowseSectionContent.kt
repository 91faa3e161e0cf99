/*
 * Draws the browse screen body inside the scaffold's inner padding. It shows either the
 * reorderable list of secondary sections or the content of the selected section. A full-width
 * column pinned to the bottom sits on top of that, holding a download indicator and the mini
 * player. Section taps go to onSelectSection and long presses go to the presenter. The section
 * order is read from prefs and written back to it whenever the list is reordered.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter
import com.dortevo.smartyoutubetv2.mobile.download.DownloadStore
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.downloads.DownloadIndicator
import com.dortevo.smartyoutubetv2.mobile.ui.feed.ScrollToTopRequest
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.playback.MiniPlayerBar

/** The main browse body: the selected section inline, or the remaining sections (More list). */
internal class BrowseSectionContent(
    private val navigationType: NavigationSuiteType,
    private val state: BrowseUiState,
    private val selected: BrowseSection?,
    private val prefs: MobilePrefs,
    private val onSelectSection: (Int) -> Unit,
    private val actions: VideoActions,
    private val presenter: BrowsePresenter,
    private val scrollToTop: ScrollToTopRequest,
    private val isReordering: MutableState<Boolean>,
) : @Composable (PaddingValues) -> Unit {
    @Composable
    override fun invoke(innerPadding: PaddingValues) {
        // With a navigation rail, only the end side gets safe-drawing inset padding and the start
        // side is left as is; otherwise both horizontal sides are padded.
        Box(
            modifier = Modifier
                .padding(innerPadding)
                .windowInsetsPadding(
                    WindowInsets.safeDrawing.only(
                        if (navigationType == NavigationSuiteType.NavigationRail) WindowInsetsSides.End
                        else WindowInsetsSides.Horizontal
                    )
                )
                .fillMaxSize(),
        ) {
            // A null selection always falls back to the More list, so the else branch can pass
            // selected to contentOf as non-null.
            if (state.isMoreListShown || selected == null) {
                // onOrderChanged puts the new order first and then appends any stored entries
                // missing from it, so entries not shown here keep their saved order at the end;
                // for example, stored [1,2,3,4] with new order [3,1] becomes [3,1,2,4].
                MoreList(
                    sections = orderSections(state.secondarySections, prefs.sectionOrder),
                    isReordering = isReordering.value,
                    onClick = { onSelectSection(it.id) },
                    onLongClick = { presenter.onSectionLongPressed(it.id) },
                    onOrderChanged = { prefs.setSectionOrder(it + prefs.sectionOrder.filterNot(it::contains)) },
                )
            } else {
                SectionBody(
                    content = state.contentOf(selected),
                    isLoading = state.isLoading,
                    actions = actions,
                    presenter = presenter,
                    scrollToTop = scrollToTop,
                )
            }

            // The column is declared after the section content, so it is drawn over it, with
            // children aligned to the end edge.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
                horizontalAlignment = Alignment.End,
            ) {
                // The indicator is hidden while the downloads section is open
                if (selected?.id != DownloadStore.SECTION_ID) {
                    // Tapping selects the downloads section, which then hides this indicator by
                    // the check above.
                    DownloadIndicator(
                        onClick = { onSelectSection(DownloadStore.SECTION_ID) },
                        modifier = Modifier.padding(16.dp),
                    )
                }
                // The mini player is always shown, as the bottom-most child, beneath the
                // indicator.
                MiniPlayerBar()
            }
        }
    }
}

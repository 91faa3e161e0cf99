/*
 * Wraps ChannelsStrip as an object implementing a no-argument composable function, bound to one
 * section's content and the presenter.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.browse

import androidx.compose.runtime.Composable
import com.dortevo.smartyoutubetv2.common.app.presenters.BrowsePresenter

internal class ChannelsStripContent(
    private val content: SectionContent,
    private val presenter: BrowsePresenter,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ChannelsStrip(content = content, presenter = presenter)
    }
}

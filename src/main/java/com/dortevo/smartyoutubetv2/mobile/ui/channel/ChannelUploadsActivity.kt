/*
 * Shows a channel's uploads as a Compose feed and serves as the view for a
 * ChannelUploadsPresenter. onCreate binds itself to the presenter, builds a screen whose clicks,
 * long clicks, scroll-end and refresh all go back to the presenter, then reports the view as
 * initialized. The presenter pushes results back through update, showProgressBar and clear, which
 * write into a FeedState that the composition reads. onResume binds the view again, and onDestroy
 * releases the presenter only while this activity is still its view.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channel

import android.os.Bundle
import androidx.activity.compose.setContent
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import com.dortevo.smartyoutubetv2.common.app.models.data.WatchLaterOrder
import com.dortevo.smartyoutubetv2.common.app.presenters.ChannelUploadsPresenter
import com.dortevo.smartyoutubetv2.common.app.views.ChannelUploadsView
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs
import com.dortevo.smartyoutubetv2.mobile.ui.base.ScreenActivity
import com.dortevo.smartyoutubetv2.mobile.ui.components.ScreenScaffold
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedContainer
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedLayoutButton
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedView
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme

class ChannelUploadsActivity : ScreenActivity(), ChannelUploadsView {
    private lateinit var presenter: ChannelUploadsPresenter
    /**
     * The feed is created with the activity, so it exists before onViewInitialized can push data
     * into it.
     */
    private val feed = FeedState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ChannelUploadsPresenter.instance(this)
        presenter.view = this
        setContent {
            SuperTubeTheme {
                // Each click or long click first marks the item as selected, so the presenter has
                // the selection set before it handles the click.
                val actions = VideoActions(
                    onClick = {
                        presenter.onVideoItemSelected(it)
                        presenter.onVideoItemClicked(it)
                    },
                    onLongClick = {
                        presenter.onVideoItemSelected(it)
                        presenter.onVideoItemLongClicked(it)
                    },
                    onScrollEnd = { presenter.onScrollEnd(it) }
                )
                val channel = presenter.channel
                // Title falls back to the channel author, then to an empty string
                ScreenScaffold(channel?.title ?: channel?.author ?: "", onBack = { finish() }, actions = {
                    if (WatchLaterOrder.isWatchLater(channel))
                        WatchLaterOrderButton(onChanged = { presenter.refresh() })
                    FeedLayoutButton()
                }) {
                    FeedContainer(isLoading = feed.isLoading, isEmpty = feed.isEmpty, onRefresh = {
                        presenter.refresh()
                    }) {
                        FeedView(feed = feed, actions = actions)
                    }
                }
            }
        }
        // Called after setContent, so the composition is in place before the presenter starts
        // loading.
        presenter.onViewInitialized()
    }

    override fun onResume() {
        super<ScreenActivity>.onResume()
        // Another screen may have taken the presenter's view in the meantime, so it is set again
        // before the resume is reported.
        presenter.view = this
        presenter.onViewResumed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check stops this activity from tearing down a presenter that a newer view
        // is now using.
        if (presenter.view === this) presenter.onViewDestroyed()
    }

    override fun finish() {
        presenter.onFinish()
        super.finish()
    }

    override fun isWatchLaterNewestFirst(): Boolean? = MobilePrefs.instance(this).watchLaterNewestFirst
    override fun update(videoGroup: VideoGroup) { feed.updateGrid(videoGroup) }
    override fun showProgressBar(show: Boolean) { feed.isLoading = show }
    override fun clear() { feed.clear() }
}

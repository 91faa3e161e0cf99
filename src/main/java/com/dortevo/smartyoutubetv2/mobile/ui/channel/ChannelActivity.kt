/*
 * Shows a channel page: the presenter pushes video groups through the ChannelView callbacks into a
 * shared FeedState, which FeedView renders below a channel header. The header takes its name,
 * avatar and subscriber count from the presenter's channel. When that data lacks an image or a
 * name, it falls back to details loaded in the background from the metadata of one of the
 * channel's videos. The header also holds a search field, a search-settings button and a button
 * for adding the channel to a local group. The presenter must be bound with setView before
 * onViewInitialized, and it is bound again on resume.
 */
package com.dortevo.smartyoutubetv2.mobile.ui.channel

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dortevo.sharedutils.helpers.Helpers
import com.dortevo.smartyoutubetv2.common.R
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup
import com.dortevo.smartyoutubetv2.common.app.presenters.ChannelPresenter
import com.dortevo.smartyoutubetv2.common.app.views.ChannelView
import com.dortevo.smartyoutubetv2.mobile.channelgroups.ChannelGroupsStore
import com.dortevo.smartyoutubetv2.mobile.channelgroups.GroupChannel
import com.dortevo.smartyoutubetv2.mobile.ui.base.ScreenActivity
import com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.AddToGroupSheet
import com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.ChannelGroupButton
import com.dortevo.smartyoutubetv2.mobile.ui.components.RemoteImage
import com.dortevo.smartyoutubetv2.mobile.ui.components.ScreenScaffold
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedContainer
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedState
import com.dortevo.smartyoutubetv2.mobile.ui.feed.FeedView
import com.dortevo.smartyoutubetv2.mobile.ui.feed.VideoActions
import com.dortevo.smartyoutubetv2.mobile.ui.theme.SuperTubeTheme
import com.dortevo.youtubeapi.service.YouTubeServiceManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Channel page driven by [ChannelPresenter]; the view is the shared [FeedView]
 * with a channel header as its `header` slot.
 */
class ChannelActivity : ScreenActivity(), ChannelView {
    /**
     * Assigned in onCreate before any content is set; the UI lambdas and the ChannelView callbacks
     * all read it.
     */
    lateinit var presenter: ChannelPresenter
    /**
     * Written by update, showProgressBar and clear, and read by FeedContainer and FeedView.
     */
    val feed = FeedState()
    /**
     * Compose state bumped on each update and read by the header, so the header recomposes and
     * rereads presenter fields that Compose does not itself observe.
     */
    private var revision by mutableStateOf(0) // header recomposition trigger

    // Fallback channel info taken from a video's metadata.
    private class ChannelInfo(val channelId: String, val name: String?, val avatar: String?, val subscribers: String?)
    /**
     * Compose state, so setting it from the metadata callback redraws the header.
     */
    private var fallback: ChannelInfo? by mutableStateOf(null)
    /**
     * Channel id that already has a metadata request, so repeated update calls start at most one
     * request per channel.
     */
    private var fallbackRequestedFor: String? = null
    /**
     * Disposed before a new request starts and in onDestroy, so a late result cannot outlive the
     * screen.
     */
    private var metadataAction: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is bound before setContent, and onViewInitialized runs only after the
        // content exists, so early pushes land in a live FeedState.
        presenter = ChannelPresenter.instance(this)
        presenter.setView(this)

        setContent {
            SuperTubeTheme {
                ScreenScaffold(title = "", onBack = { finish() }) {
                    val actions = VideoActions(
                        onClick = { video ->
                            presenter.onVideoItemSelected(video)
                            presenter.onVideoItemClicked(video)
                        },
                        onLongClick = { video ->
                            presenter.onVideoItemSelected(video)
                            presenter.onVideoItemLongClicked(video)
                        },
                        onScrollEnd = { presenter.onScrollEnd(it) },
                    )
                    FeedContainer(isLoading = feed.isLoading, isEmpty = feed.isEmpty, onRefresh = null) {
                        FeedView(
                            feed = feed,
                            actions = actions,
                            header = { ChannelHeader(revision) },
                        )
                    }
                }
            }
        }
        presenter.onViewInitialized()
    }

    override fun onResume() {
        super.onResume()
        // The view is bound again because another screen may have taken the presenter in between;
        // onDestroy checks for this too.
        presenter.setView(this)
        presenter.onViewResumed()
    }

    override fun onDestroy() {
        super.onDestroy()
        metadataAction?.dispose()
        // The presenter is told only while it still points at this activity, so a newer screen
        // keeps its binding.
        if (presenter.view === this) presenter.onViewDestroyed()
    }

    override fun finish() {
        // The scaffold's back action also ends up here, so the presenter hears about every finish.
        presenter.onFinish()
        super.finish()
    }

    @Composable
    private fun ChannelHeader(rev: Int) {
        // Presenter data wins over the fallback field by field; the fallback fills only what is
        // null.
        val info = presenter.channel
        val name = channelTitle(rev)
        val avatar = info?.getCardImageUrl() ?: currentFallback()?.avatar
        val subs = info?.subscriberCount ?: currentFallback()?.subscribers

        // Saved across configuration changes, unlike the sheet flag in AddToGroupButton.
        var query by rememberSaveable { mutableStateOf("") }
        val focus = LocalFocusManager.current

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                RemoteImage(
                    url = avatar,
                    modifier = Modifier.size(64.dp).clip(CircleShape),
                    width = 256,
                    height = 256,
                )
                Spacer(Modifier.width(16.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        name,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The subscriber line is left out when it is null or blank.
                    if (!subs.isNullOrBlank()) {
                        Text(
                            subs,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                AddToGroupButton(rev)
            }

            // Search within channel + search settings.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Submitting a blank query skips the presenter, but focus is still cleared, which
                // hides the keyboard.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    singleLine = true,
                    shape = RoundedCornerShape(24.dp),
                    placeholder = { Text(stringResource(R.string.search_hint)) },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    modifier = Modifier.weight(1f),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(
                        onSearch = {
                            if (query.isNotBlank()) presenter.onSearchSubmit(query)
                            focus.clearFocus()
                        },
                    ),
                )
                IconButton(onClick = { presenter.onSearchSettingsClicked() }) {
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = null,
                    )
                }
            }
        }
    }

    @Composable
    private fun AddToGroupButton(rev: Int) {
        val info = presenter.channel
        // Without channel info, only ids starting with "UC" count; an id such as "@name" returns
        // early, so the button and the sheet are not shown.
        val channelId = info?.channelId ?: presenter.channelId?.takeIf { it.startsWith("UC") } ?: return
        val store = ChannelGroupsStore.instance(this)
        // Plain remember, so the sheet closes after a configuration change.
        val showSheet = remember { mutableStateOf(false) }
        // Whether the button shows as assigned is read from the store at each recomposition, so a
        // change made in the sheet appears on the next redraw.
        ChannelGroupButton(
            assigned = store.groupsWith(channelId).isNotEmpty(),
            onClick = { showSheet.value = true },
        )
        if (showSheet.value) {
            AddToGroupSheet(
                channel = GroupChannel(
                    channelId = channelId,
                    title = channelTitle(rev).takeIf { it.isNotBlank() },
                    iconUrl = presenter.channel?.getCardImageUrl() ?: currentFallback()?.avatar,
                ),
                onDismiss = { showSheet.value = false },
            )
        }
    }

    private fun channelTitle(@Suppress("UNUSED_PARAMETER") rev: Int): String {
        val info = presenter.channel
        return info?.getAuthor() ?: info?.title ?: currentFallback()?.name
        ?: presenter.channelId?.takeIf { Helpers.startsWith(it, "@") } ?: ""
    }

    // ---- ChannelView ----

    override fun update(videoGroup: VideoGroup) {
        // The rows are updated first, then revision is bumped so the header rereads the
        // presenter's channel.
        feed.updateRows(videoGroup)
        revision++
        loadFallbackInfo(videoGroup)
    }

    /**
     * Fetches channel details from one video's metadata when the presenter's channel lacks data,
     * storing the result in fallback.
     */
    private fun loadFallbackInfo(group: VideoGroup) {
        // No request is made once both an image and an author or title are known.
        if (presenter.channel?.getCardImageUrl() != null && (presenter.channel?.getAuthor() ?: presenter.channel?.title) != null) return
        val channelId = presenter.channelId ?: return
        if (fallbackRequestedFor == channelId) return
        // Picks the first video that has an id and either no channel id or this one. With no
        // match, it returns before marking the channel, so a later update can try again.
        val ctxVideo = group.videos?.firstOrNull { it.videoId != null && (it.channelId == null || it.channelId == channelId) } ?: return
        // The channel is marked before the request starts. Errors are swallowed by the empty
        // handler, so a failed load is not retried for this channel.
        fallbackRequestedFor = channelId
        metadataAction?.dispose()
        metadataAction = YouTubeServiceManager.instance()
            .mediaItemService.getMetadataObserve(ctxVideo.videoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ metadata ->
                val authorId = metadata.channelId
                // The result is accepted if its channel id matches, or if the page id is not in
                // the "UC" form, such as a handle, which cannot be compared.
                if (authorId == channelId || !channelId.startsWith("UC")) {
                    fallback = ChannelInfo(channelId, metadata.author, metadata.authorImageUrl, metadata.subscriberCount)
                }
            }, {})
    }

    /**
     * A fallback stored for another channel id is ignored, so stale details never show after the
     * presenter switches channels.
     */
    private fun currentFallback(): ChannelInfo?
        = fallback?.takeIf { it.channelId == presenter.channelId }

    override fun showProgressBar(show: Boolean) {
        // The loading flag is shared with FeedContainer through the feed state.
        feed.isLoading = show
    }

    override fun clear() {
        feed.clear()
    }

    override fun setPosition(index: Int) {
    }

}

/*
 * Shows one channel's shelves, appends later pages of a shelf when the user scrolls to its end,
 * and can replace the shelves with search results from inside the channel. openChannel records the
 * channel and its id. It then loads at once if a view already exists, or leaves the load to
 * onViewInitialized after startView creates the view. Loading and searching share mLoadAction, and
 * shelf paging holds mPageAction. dispose cancels both before each new load or search, so a late
 * result from an earlier channel or query cannot reach the view. continueShelf is static so
 * ChannelUploadsPresenter can reuse it.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.sharedutils.rx.OnError;
import com.dortevo.sharedutils.rx.OnResult;
import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.VideoMenuPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.SearchSettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.views.ChannelView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * A channel's page: its shelves, more of a shelf at its end, and a search within the channel.
 */
public class ChannelPresenter extends BasePresenter<ChannelView> {
    /**
     * One presenter per process, created with the first context passed to instance; a context
     * passed later is ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static ChannelPresenter sInstance;
    private final ContentService mContentService = YouTubeServiceManager.instance().getContentService();
    private Video mChannel;
    private String mChannelId;
    /**
     * Last focused item, used to restore focus on resume; cleared when another channel opens so a
     * position from the old page is not applied.
     */
    private Video mSelected;
    private Disposable mLoadAction;
    /**
     * Page request in flight; continueShelf returns it unchanged while it is still running, so
     * repeated scroll-end events start only one request.
     */
    private Disposable mPageAction;

    private ChannelPresenter(Context context) {
        super(context);
    }

    public static ChannelPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new ChannelPresenter(context);
        }
        return sInstance;
    }

    /** Shows the page of video.channelId. */
    public void openChannel(Video video) {
        // Every request needs the channel id, so a null video or a missing id leaves the current
        // page as it is.
        if (video == null || video.channelId == null) {
            return;
        }
        // A video (the player's channel row) stands for its author's channel.
        mChannel = video.isChannel ? video : asChannel(video);
        mChannelId = video.channelId;
        mSelected = null;
        // A view that already exists is reused and reloaded here; otherwise onViewInitialized runs
        // load once startView has created it.
        if (getView() != null) {
            getView().clear();
            load();
        }
        ViewManager.instance(getContext()).startView(ChannelView.class);
    }

    public Video getChannel() {
        return mChannel;
    }

    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public void onViewInitialized() {
        load();
    }

    @Override
    public void onViewResumed() {
        if (mSelected != null && mSelected.group != null && getView() != null) {
            // indexOf gives -1 when the selected video is no longer in its shelf's list.
            getView().setPosition(mSelected.group.getVideos().indexOf(mSelected));
        }
    }

    @Override
    public void onViewDestroyed() {
        // Cancelled before the base teardown so no pending result calls into a view that is going
        // away.
        dispose();
        super.onViewDestroyed();
    }

    public void onVideoItemSelected(Video video) {
        mSelected = video;
    }

    public void onVideoItemClicked(Video video) {
        // Checked in this order: a channel item opens a channel page even if it also has a
        // playlist id, a playlist opens as a grid, and anything else plays.
        if (video.isChannel) {
            openChannel(video);
        } else if (video.playlistId != null) {
            ChannelUploadsPresenter.instance(getContext()).openChannel(video);
        } else {
            PlaybackPresenter.instance(getContext()).openVideo(video);
        }
    }

    public void onVideoItemLongClicked(Video video) {
        VideoMenuPresenter.instance(getContext()).showMenu(video);
    }

    /** Appends the next page of the video's shelf. */
    public void onScrollEnd(Video video) {
        mPageAction = continueShelf(mContentService, video, mPageAction, group -> {
            if (getView() != null) {
                getView().update(group);
            }
        }, this::onError);
    }

    /**
     * Asks for the page after the video's shelf and hands it on as a copy of that shelf, unless
     * the shelf has no next page or running is still loading one; returns the action now running.
     */
    static Disposable continueShelf(ContentService service, Video video, Disposable running, OnResult<VideoGroup> onPage, OnError onError) {
        MediaGroup mediaGroup = video.group != null ? video.group.getMediaGroup() : null;
        // Three cases return the running action unchanged: the video has no shelf, the shelf has
        // no next page key (its last page is shown), or an earlier request has not been disposed
        // yet.
        if (mediaGroup == null || mediaGroup.getNextPageKey() == null || (running != null && !running.isDisposed())) {
            return running;
        }
        // The shelf is captured now, so the callback copies the shelf that the request was made
        // for, even if the video's group changes later.
        VideoGroup group = video.group;
        return RxHelper.execute(service.continueGroupObserve(mediaGroup), next -> onPage.onResult(group.copyWith(next)), onError);
    }

    /** Replaces the shelves with the channel's videos that match the query. */
    public void onSearchSubmit(String query) {
        if (mChannelId == null || getView() == null) {
            return;
        }
        // Pending shelves and pages are cancelled so they cannot mix into the search results.
        dispose();
        getView().showProgressBar(true);
        mLoadAction = RxHelper.execute(mContentService.getChannelSearchObserve(mChannelId, query), result -> {
            if (getView() != null) {
                // The view is cleared only when results arrive, so the old shelves stay visible
                // during the search; on an error they remain and only the spinner goes away.
                getView().clear();
                getView().update(VideoGroup.from(result));
                getView().showProgressBar(false);
            }
        }, this::onError);
    }

    public void onSearchSettingsClicked() {
        SearchSettingsPresenter.instance(getContext()).show();
    }

    /**
     * Builds a bare channel item from the video's author, whose name serves as the title; every
     * other field keeps its default.
     */
    private static Video asChannel(Video video) {
        Video channel = new Video();
        channel.channelId = video.channelId;
        channel.title = video.author;
        channel.author = video.author;
        channel.isChannel = true;
        return channel;
    }

    private void load() {
        if (mChannelId == null || getView() == null) {
            return;
        }
        dispose();
        getView().showProgressBar(true);
        mLoadAction = RxHelper.execute(mContentService.getChannelObserve(mChannelId), this::onShelves, this::onError);
    }

    /**
     * Adds one row per shelf in the order the service returns them; an empty list adds none but
     * still hides the spinner.
     */
    private void onShelves(List<MediaGroup> shelves) {
        if (getView() == null) {
            return;
        }
        for (MediaGroup shelf : shelves) {
            getView().update(VideoGroup.from(shelf));
        }
        getView().showProgressBar(false);
    }

    /**
     * Beyond hiding the spinner the error is dropped, and the page stays as it was.
     */
    private void onError(Throwable e) {
        if (getView() != null) {
            getView().showProgressBar(false);
        }
    }

    private void dispose() {
        if (mLoadAction != null) {
            mLoadAction.dispose();
        }
        if (mPageAction != null) {
            mPageAction.dispose();
        }
        // Clearing the field lets the next scroll-end start a fresh request; mLoadAction is simply
        // replaced by the next load or search.
        mPageAction = null;
    }
}

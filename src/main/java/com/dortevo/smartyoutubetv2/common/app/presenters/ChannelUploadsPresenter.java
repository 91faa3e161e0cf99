/*
 * Shows one list of videos as a grid. The source is a playlist, Watch Later, or the first shelf of
 * a channel, chosen in that order by firstPage. load fetches that first page and, for Watch Later
 * with a known order preference, may fetch every page and reverse them. Its result goes into both
 * the view and mGrid. onScrollEnd appends later pages to both through
 * ChannelPresenter.continueShelf, so mGrid mirrors what the grid shows. Focusing an item copies
 * mGrid into the shared Playlist so playback can continue through the grid.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.models.data.Playlist;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;
import com.dortevo.smartyoutubetv2.common.app.models.data.WatchLaterOrder;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.VideoMenuPresenter;
import com.dortevo.smartyoutubetv2.common.app.views.ChannelUploadsView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * A channel's uploads or a playlist as one grid. Watch Later is loaded whole and shown newest
 * first when the view asks for it.
 */
public class ChannelUploadsPresenter extends BasePresenter<ChannelUploadsView> {
    @SuppressLint("StaticFieldLeak")
    private static ChannelUploadsPresenter sInstance;
    private final ContentService mContentService = YouTubeServiceManager.instance().getContentService();
    /**
     * Item given to openChannel; its playlistId or channelId, checked in firstPage, decides where
     * the grid comes from.
     */
    private Video mChannel;
    /** Every page of the grid loaded so far, in order. */
    private final List<Video> mGrid = new ArrayList<>();
    private Disposable mLoadAction;
    private Disposable mPageAction;

    private ChannelUploadsPresenter(Context context) {
        super(context);
    }

    public static ChannelUploadsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new ChannelUploadsPresenter(context);
        }
        return sInstance;
    }

    /** Shows the playlist of video.playlistId, else of a "VL" channel id, else the channel's uploads. */
    public void openChannel(Video video) {
        // At least one of the two ids is needed to pick a source.
        if (video == null || (video.channelId == null && video.playlistId == null)) {
            return;
        }
        mChannel = video;
        // A reused view reloads at once; a new view loads from onViewInitialized.
        if (getView() != null) {
            refresh();
        }
        ViewManager.instance(getContext()).startView(ChannelUploadsView.class);
    }

    public Video getChannel() {
        return mChannel;
    }

    @Override
    public void onViewInitialized() {
        load();
    }

    @Override
    public void onViewDestroyed() {
        dispose();
        super.onViewDestroyed();
    }

    public void refresh() {
        if (getView() != null) {
            // mGrid is not cleared here; load refills it only when its result arrives.
            getView().clear();
        }
        load();
    }

    /** The grid becomes the play queue, with the selected video as its current one. */
    public void onVideoItemSelected(Video video) {
        // Each focus change on a real video rebuilds the whole queue from mGrid. fromQueue makes
        // PlaybackPresenter.openVideo keep this queue instead of clearing it.
        if (video.group != null && video.videoId != null) {
            Playlist playlist = Playlist.instance();
            playlist.clear();
            playlist.addAll(mGrid);
            playlist.setCurrent(video);
            video.fromQueue = true;
        }
    }

    public void onVideoItemClicked(Video video) {
        PlaybackPresenter.instance(getContext()).openVideo(video);
    }

    public void onVideoItemLongClicked(Video video) {
        VideoMenuPresenter.instance(getContext()).showMenu(video);
    }

    /** Appends the next page, unless the whole list was loaded at once. */
    public void onScrollEnd(Video video) {
        mPageAction = ChannelPresenter.continueShelf(mContentService, video, mPageAction, group -> {
            if (getView() != null) {
                // mGrid only grows while a view is present, which keeps it in step with what the
                // grid shows.
                mGrid.addAll(group.getVideos());
                getView().update(group);
            }
        }, this::onError);
    }

    private void load() {
        if (mChannel == null || getView() == null) {
            return;
        }
        dispose();
        getView().showProgressBar(true);
        // null means the view states no order, and then no reversal happens even for Watch Later.
        Boolean newestFirst = getView().isWatchLaterNewestFirst();
        boolean reverse = WatchLaterOrder.isWatchLater(mChannel) && newestFirst != null;
        // When reversal applies, loadAll follows every continuation page through blockingFirst.
        // This blocks the thread running this map until the last page arrives. reversed then
        // builds one group titled like the first page. Otherwise only the first page is shown.
        Observable<VideoGroup> groups = firstPage().map(first ->
                reverse && WatchLaterOrder.shouldReverse(newestFirst, first.getType())
                        ? WatchLaterOrder.reversed(WatchLaterOrder.loadAll(first, g -> mContentService.continueGroupObserve(g).blockingFirst()), first.getTitle())
                        : VideoGroup.from(first));
        mLoadAction = RxHelper.execute(groups, group -> {
            if (getView() != null) {
                // Replaced only once the new list arrives, so mGrid keeps the old items until
                // then.
                mGrid.clear();
                mGrid.addAll(group.getVideos());
                getView().update(group);
                getView().showProgressBar(false);
            }
        }, this::onError);
    }

    private Observable<MediaGroup> firstPage() {
        // A channel whose shelf list is empty makes get(0) throw inside map, and the stream turns
        // that into an error, which onError handles.
        if (mChannel.playlistId != null) {
            return mContentService.getPlaylistObserve(mChannel.playlistId);
        }
        if (WatchLaterOrder.isWatchLater(mChannel)) {
            return mContentService.getPlaylistObserve(WatchLaterOrder.PLAYLIST_ID);
        }
        return mContentService.getChannelObserve(mChannel.channelId).map(shelves -> shelves.get(0));
    }

    /**
     * Only the spinner is hidden; any grid already shown stays.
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
    }
}

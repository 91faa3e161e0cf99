/*
 * Drives the player for one current video. load cancels the previous video's requests, resets the
 * view and starts parallel requests for streams, watch-page metadata, history and the Watch Later
 * state; each result is applied only if that video is still current. Metadata fills the suggestion
 * rows, which together with the shared Playlist queue decide what getNext and loadNext play.
 * loadPrevious steps the queue back or pops the history that setVideo builds. All requests sit in
 * one CompositeDisposable, so load and reset cancel them together.
 */
package com.dortevo.smartyoutubetv2.common.app.models.playback.controllers;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.MediaItemService;
import com.dortevo.mediaserviceinterfaces.data.CommentItem;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata;
import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.models.data.Playlist;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;
import com.dortevo.smartyoutubetv2.common.app.models.data.WatchLaterOrder;
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.ChatReceiver;
import com.dortevo.smartyoutubetv2.common.app.presenters.PlaybackPresenter;
import com.dortevo.smartyoutubetv2.common.app.views.PlaybackView;
import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData;
import com.dortevo.smartyoutubetv2.mobile.R;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads a video into the player (streams, watch-page data, suggestions, history) and walks the
 * queue, the suggestions and the videos played before.
 */
public class VideoLoaderController {
    private final PlaybackPresenter mPresenter;
    /**
     * Videos that were left, oldest first and without duplicates; loadPrevious takes from the end.
     */
    private final List<Video> mHistory = new ArrayList<>();
    /**
     * Suggestion rows of the current video, in arrival order: the first pages and then the pages
     * added by onScrollEnd.
     */
    private final List<VideoGroup> mSuggestions = new ArrayList<>();
    /**
     * Next-page keys already requested, so each page is asked for only once per load.
     */
    private final Set<String> mContinuing = new HashSet<>();
    private final CompositeDisposable mActions = new CompositeDisposable();
    private Video mVideo;
    private MediaItemMetadata mMetadata;

    public VideoLoaderController(PlaybackPresenter presenter) {
        mPresenter = presenter;
    }

    public Video getVideo() {
        return mVideo;
    }

    public MediaItemMetadata getMetadata() {
        return mMetadata;
    }

    /** The video played before moves to the history, so that loadPrevious can return to it. */
    public void setVideo(Video video) {
        if (mVideo != null && !mVideo.equals(video)) {
            // Removing first moves a revisited video to the end instead of listing it twice. For
            // example, history [A,B] becomes [B,A] when A is left.
            mHistory.remove(mVideo);
            mHistory.add(mVideo);
        }
        mVideo = video;
    }

    /** Opens the current video in the view's engine, at positionMs. */
    public void load(long positionMs) {
        PlaybackView view = mPresenter.getView();
        Video video = mVideo;
        // Without a view, a current video and a ready engine, nothing is cleared or requested.
        if (view == null || video == null || !view.isEngineInitialized()) {
            return;
        }
        // clear cancels the earlier video's requests but keeps the composite usable for the new
        // ones, so late results of the old video never reach the view.
        mActions.clear();
        mSuggestions.clear();
        mContinuing.clear();
        mMetadata = null;
        // For a video outside the queue, setCurrent would set the cursor to -1, so this check
        // keeps the cursor where it was.
        if (Playlist.instance().getAll().contains(video)) {
            Playlist.instance().setCurrent(video);
        }
        view.resetPlayerState();
        view.clearSuggestions();
        view.setVideo(video);
        view.showProgressBar(true);
        MediaItemService service = YouTubeServiceManager.instance().getMediaItemService();
        mActions.add(RxHelper.execute(service.getFormatInfoObserve(video.videoId), info -> {
            // Results for a video that has since been replaced are dropped. The same check guards
            // the metadata and the Watch Later button.
            if (mPresenter.getView() == null || !video.equals(mVideo)) return;
            PlaybackView current = mPresenter.getView();
            current.openDash(info);
            if (positionMs > 0) current.setPositionMs(positionMs);
            current.setPlayWhenReady(true);
            current.showProgressBar(false);
            // Subtitles are turned on only if the preference is set and the stream has subtitle
            // formats; the caption button shows the same state.
            boolean subtitles = PlayerData.instance(mPresenter.getContext()).isSubtitlesEnabled() && !current.getSubtitleFormats().isEmpty();
            current.showSubtitles(subtitles);
            current.setButtonState(R.id.lb_control_closed_captioning, subtitles ? 1 : 0);
        }, this::onError));
        mActions.add(RxHelper.execute(service.getMetadataObserve(video.videoId), metadata -> onMetadata(video, metadata), this::onError));
        if (GeneralData.instance(mPresenter.getContext()).isHistoryEnabled()) {
            mActions.add(RxHelper.execute(service.addToHistoryObserve(video.videoId).toObservable(), ignored -> { }, this::onError));
        }
        ContentService content = YouTubeServiceManager.instance().getContentService();
        // Fetches every Watch Later page, following continuations one after another, to tell
        // whether this video is in the list.
        mActions.add(RxHelper.execute(content.getPlaylistObserve(WatchLaterOrder.PLAYLIST_ID)
                        .map(first -> WatchLaterOrder.loadAll(first, g -> content.continueGroupObserve(g).blockingFirst())),
                pages -> {
                    boolean added = false;
                    for (MediaGroup group : pages) {
                        for (int i = 0; group.getMediaItems() != null && i < group.getMediaItems().size(); i++) {
                            added |= video.videoId.equals(group.getMediaItems().get(i).getVideoId());
                        }
                    }
                    if (mPresenter.getView() != null && video.equals(mVideo)) {
                        mPresenter.getView().setButtonState(R.id.action_playlist_add, added ? 1 : 0);
                    }
                }, this::onError));
    }

    private void onMetadata(Video video, MediaItemMetadata metadata) {
        PlaybackView view = mPresenter.getView();
        if (view == null || !video.equals(mVideo)) return;
        mMetadata = metadata;
        // The watch page overwrites the texts and live flag on the same object that the view and
        // the history hold.
        video.title = metadata.getTitle();
        video.author = metadata.getAuthor();
        video.channelId = metadata.getChannelId();
        video.secondTitle = metadata.getSecondTitle();
        video.isLive = metadata.isLive();
        view.setVideo(video);
        view.setChannelIcon(metadata.getAuthorImageUrl());
        view.setChatReceiver(metadata.isLive() ? chatOf(video) : null);
        view.setButtonState(R.id.action_thumbs_up, metadata.getLikeStatus() == MediaItemMetadata.LIKE_STATUS_LIKE ? 1 : 0);
        view.setButtonState(R.id.action_thumbs_down, metadata.getLikeStatus() == MediaItemMetadata.LIKE_STATUS_DISLIKE ? 1 : 0);
        view.setButtonState(R.id.action_subscribe, metadata.isSubscribed() ? 1 : 0);
        if (metadata.getSuggestions() != null) {
            for (MediaGroup mediaGroup : metadata.getSuggestions()) {
                VideoGroup group = VideoGroup.from(mediaGroup);
                // The playing video is taken out of each row, so it is not offered as a suggestion
                // of itself.
                group.remove(video);
                mSuggestions.add(group);
                view.updateSuggestions(group);
            }
        }
        // Runs after the rows are stored, so that when the queue has no next video the first
        // suggestion can be named.
        view.setNextTitle(getNext());
    }

    /** The live chat of a video: the service's comments, handed on as chat messages. */
    private ChatReceiver chatOf(Video video) {
        return new ChatReceiver() {
            @Override
            public void setCallback(Callback callback) {
                // A null callback starts no request. Each non-null callback fetches the comments
                // once, and load or reset cancels that request with the others.
                if (callback == null) return;
                mActions.add(RxHelper.execute(YouTubeServiceManager.instance().getMediaItemService().getCommentsObserve(video.videoId),
                        group -> {
                            for (CommentItem comment : group.getComments()) {
                                callback.onChatItem(new ChatItem() {
                                    @Override
                                    public String getAuthorName() { return comment.getAuthorName(); }

                                    @Override
                                    public String getMessage() { return comment.getMessage(); }
                                });
                            }
                        }, VideoLoaderController.this::onError));
            }

            @Override
            public Video getVideo() {
                return video;
            }
        };
    }

    /** Asks for the next page of the suggestions row that holds the video, once per page. */
    public void onScrollEnd(Video video) {
        VideoGroup group = null;
        for (VideoGroup loaded : mSuggestions) {
            // Pages made by copyWith keep their row's id, so the loop ends on the newest page of
            // the row, whose next-page key leads on.
            if (video.group != null && loaded.getId() == video.group.getId()) group = loaded;
        }
        if (group == null || group.getMediaGroup() == null || group.getMediaGroup().getNextPageKey() == null
                || !mContinuing.add(group.getMediaGroup().getNextPageKey())) {
            return;
        }
        VideoGroup last = group;
        mActions.add(RxHelper.execute(YouTubeServiceManager.instance().getContentService().continueGroupObserve(last.getMediaGroup()),
                mediaGroup -> {
                    VideoGroup next = last.copyWith(mediaGroup);
                    mSuggestions.add(next);
                    if (mPresenter.getView() != null) mPresenter.getView().updateSuggestions(next);
                }, error -> {
                    // Freeing the key lets a later scroll retry the same page.
                    mContinuing.remove(last.getMediaGroup().getNextPageKey());
                    onError(error);
                }));
    }

    /** The next of the queue, else the first suggestion. */
    public Video getNext() {
        List<Video> queue = Playlist.instance().getAll();
        int index = queue.indexOf(mVideo);
        // Example: with queue [A,B,C] and B current, C is returned; with C current, or a video
        // outside the queue, the suggestions are searched.
        if (index >= 0 && index + 1 < queue.size()) {
            return queue.get(index + 1);
        }
        for (VideoGroup group : mSuggestions) {
            for (Video video : group.getVideos()) {
                // Channel cards and cards without a video id are passed over, and so is the
                // current video.
                if (!video.isChannel && video.videoId != null && !video.equals(mVideo)) {
                    return video;
                }
            }
        }
        return null;
    }

    public void loadNext() {
        Video next = getNext();
        if (next != null) {
            next.fromQueue = Playlist.instance().getAll().contains(next);
            mPresenter.openVideo(next);
        }
    }

    /** The previous of the queue, else the video played before this one. */
    public void loadPrevious() {
        // The queue cursor steps back only when the current video is queued. At the start of the
        // queue previous() gives null, and the history is used instead.
        Video previous = Playlist.instance().getAll().contains(mVideo) ? Playlist.instance().previous() : null;
        if (previous != null) {
            previous.fromQueue = true;
        } else if (!mHistory.isEmpty()) {
            previous = mHistory.remove(mHistory.size() - 1);
            // With no current video, setVideo has nothing to move into the history, so going back
            // does not add the video being left.
            mVideo = null;
        }
        if (previous != null) {
            mPresenter.openVideo(previous);
        }
    }

    public void reset() {
        mActions.clear();
        mHistory.clear();
        mSuggestions.clear();
        mVideo = null;
        mMetadata = null;
    }

    private void onError(Throwable error) {
        // Any failed request hides the progress bar and reports the generic engine error -1 to the
        // presenter.
        if (mPresenter.getView() != null) mPresenter.getView().showProgressBar(false);
        mPresenter.onEngineError(-1);
    }
}

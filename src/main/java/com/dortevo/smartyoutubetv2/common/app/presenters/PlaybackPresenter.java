/*
 * Runs the player screen. openVideo hands the video to VideoLoaderController and starts
 * PlaybackView, and the engine callbacks carry the playback position across engine restarts in
 * mPositionMs. onButtonClicked sends each button either to a service call, to a dialog built with
 * AppDialogPresenter, or to another presenter. Toggle buttons change state right away, before
 * their request finishes. A main-thread Handler runs mAutoHide after AUTO_HIDE_MS; playing, key
 * presses, shown controls and seek end restart that timer, while pausing, hidden controls, seeking
 * and finishing cancel it. The shared Playlist holds the queue, and a video's fromQueue flag
 * decides whether openVideo keeps it.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dortevo.mediaserviceinterfaces.MediaItemService;
import com.dortevo.mediaserviceinterfaces.data.CommentGroup;
import com.dortevo.mediaserviceinterfaces.data.MediaItemMetadata;
import com.dortevo.sharedutils.helpers.MessageHelpers;
import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.models.data.Playlist;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.WatchLaterOrder;
import com.dortevo.smartyoutubetv2.common.app.models.playback.controllers.VideoLoaderController;
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.CommentsReceiver;
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionCategory;
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.VideoMenuPresenter;
import com.dortevo.smartyoutubetv2.common.app.views.PlaybackView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;
import com.dortevo.smartyoutubetv2.common.exoplayer.selector.ExoFormatItem;
import com.dortevo.smartyoutubetv2.common.exoplayer.selector.FormatItem;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData;
import com.dortevo.smartyoutubetv2.mobile.R;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import io.reactivex.Completable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the player screen: opens videos in it, acts on its buttons and hides its controls
 * after a while of playback.
 */
public class PlaybackPresenter extends BasePresenter<PlaybackView> {
    private static final long AUTO_HIDE_MS = 4_000;
    /**
     * showSpeeds marks the current speed only when it equals one of these values exactly.
     */
    private static final float[] SPEEDS = {0.25f, 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f};
    @SuppressLint("StaticFieldLeak")
    private static PlaybackPresenter sInstance;
    private final VideoLoaderController mVideoLoader = new VideoLoaderController(this);
    /**
     * getController searches this list, which holds only the video loader.
     */
    private final List<Object> mControllers = Collections.singletonList(mVideoLoader);
    /**
     * Bound to the main looper, so mAutoHide runs on the UI thread whatever thread restarts the
     * timer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * isPlaying is checked when the timer fires, so the overlay stays up while paused.
     */
    private final Runnable mAutoHide = () -> {
        if (getView() != null && getView().isPlaying()) getView().showOverlay(false);
    };
    /**
     * Saved when an engine is released and used when the next engine starts; set to 0 for a new
     * video and on finish.
     */
    private long mPositionMs;

    private PlaybackPresenter(Context context) {
        super(context);
    }

    public static PlaybackPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new PlaybackPresenter(context);
        }
        return sInstance;
    }

    /** Shows the player screen and plays the video in it. */
    public void openVideo(Video video) {
        if (video == null || video.videoId == null) {
            return;
        }
        // Only a video opened from the queue goes on with it; any other starts without one.
        if (!video.fromQueue) {
            Playlist.instance().clear();
        }
        // The flag is used up here, so a later open of the same object from elsewhere clears the
        // queue again.
        video.fromQueue = false;
        mVideoLoader.setVideo(video);
        mPositionMs = 0;
        ViewManager.instance(getContext()).startView(PlaybackView.class);
        // onEngineInitialized also calls load, with mPositionMs, which is 0 here for a new video.
        mVideoLoader.load(0);
    }

    @SuppressWarnings("unchecked")
    public <T> T getController(Class<T> type) {
        for (Object controller : mControllers) {
            if (type.isInstance(controller)) return (T) controller;
        }
        return null;
    }

    @Override
    public void onViewInitialized() {
        if (getView() != null && mVideoLoader.getVideo() != null) {
            getView().setVideo(mVideoLoader.getVideo());
        }
    }

    /** A new engine (first start or restart) plays the video from where the last one was. */
    public void onEngineInitialized() {
        mVideoLoader.load(mPositionMs);
        restartAutoHide();
    }

    public void onEngineReleased() {
        if (getView() != null && getView().containsMedia()) {
            // Saved only when the engine holds media, so releasing an empty engine keeps the
            // earlier position.
            mPositionMs = getView().getPositionMs();
        }
    }

    public void onPlayEnd() {
        // Repeat on (state 1) restarts the same video from 0 and plays it; otherwise the loader
        // moves to the next one.
        if (getView() != null && getView().getButtonState(R.id.action_repeat) == 1) {
            getView().setPositionMs(0);
            getView().setPlayWhenReady(true);
        } else {
            mVideoLoader.loadNext();
        }
    }

    public void onEngineError(int type) {
        // type is not read; every error shows the same message, including the -1 calls from run
        // and the comments loader.
        MessageHelpers.showMessage(getContext(), getContext().getString(R.string.mobile_playback_error));
    }

    /** Stops the playback and closes the screen, e.g. from the notification. */
    public void forceFinish() {
        if (getView() != null) getView().finishReally();
    }

    @Override
    public void onFinish() {
        // The pending hide is cancelled and the loader reset, so the next openVideo starts with no
        // state left over.
        mHandler.removeCallbacks(mAutoHide);
        mVideoLoader.reset();
        mPositionMs = 0;
    }

    public void onPlayClicked() {
        restartAutoHide();
    }

    public void onPauseClicked() {
        mHandler.removeCallbacks(mAutoHide);
    }

    public void onNextClicked() {
        mVideoLoader.loadNext();
    }

    /** Back to the start when past the first seconds, else the video before. */
    public void onPreviousClicked() {
        // With a 3000 ms threshold, pressing at 5 s restarts the video and pressing at 2 s loads
        // the previous one.
        if (getView() != null && getView().getPositionMs() > 3_000) {
            getView().setPositionMs(0);
        } else {
            mVideoLoader.loadPrevious();
        }
    }

    public void onControlsShown(boolean shown) {
        if (shown) restartAutoHide(); else mHandler.removeCallbacks(mAutoHide);
    }

    /** Any user action (-1 when it has no key) keeps the controls up a while longer. */
    public void onKeyDown(int keyCode) {
        restartAutoHide();
    }

    public void onSeekPositionChanged(long positionMs) {
        mHandler.removeCallbacks(mAutoHide);
    }

    public void onSeekEnd() {
        restartAutoHide();
    }

    private void restartAutoHide() {
        // Removing first keeps at most one hide pending, so each call pushes it a full
        // AUTO_HIDE_MS away.
        mHandler.removeCallbacks(mAutoHide);
        mHandler.postDelayed(mAutoHide, AUTO_HIDE_MS);
    }

    public void onSuggestionItemClicked(Video video) {
        if (video.isChannel) {
            ChannelPresenter.instance(getContext()).openChannel(video);
        } else {
            openVideo(video);
        }
    }

    public void onSuggestionItemLongClicked(Video video) {
        VideoMenuPresenter.instance(getContext()).showMenu(video);
    }

    public void onScrollEnd(Video video) {
        mVideoLoader.onScrollEnd(video);
    }

    public void onButtonLongClicked(int buttonId, int buttonState) {
        // A long click acts exactly like a click.
        onButtonClicked(buttonId, buttonState);
    }

    public void onButtonClicked(int buttonId, int buttonState) {
        PlaybackView view = getView();
        Video video = mVideoLoader.getVideo();
        if (view == null || video == null) {
            return;
        }
        MediaItemService service = YouTubeServiceManager.instance().getMediaItemService();
        // buttonState is the clicked button's state before the click, and 1 means on; each branch
        // derives the new state from it.
        boolean on = buttonState == 1;
        if (buttonId == R.id.action_thumbs_up || buttonId == R.id.action_thumbs_down) {
            boolean like = buttonId == R.id.action_thumbs_up;
            // Thumbs up while on gives indifferent and clears both buttons. Thumbs up while off
            // gives like, turns up on and down off, even if down was on. Thumbs down mirrors this.
            int status = on ? MediaItemMetadata.LIKE_STATUS_INDIFFERENT
                    : like ? MediaItemMetadata.LIKE_STATUS_LIKE : MediaItemMetadata.LIKE_STATUS_DISLIKE;
            run(service.setLikeStatusObserve(video.videoId, status));
            // States are set without waiting for the request; a failed request shows the error
            // message but leaves the buttons as set.
            view.setButtonState(R.id.action_thumbs_up, status == MediaItemMetadata.LIKE_STATUS_LIKE ? 1 : 0);
            view.setButtonState(R.id.action_thumbs_down, status == MediaItemMetadata.LIKE_STATUS_DISLIKE ? 1 : 0);
        } else if (buttonId == R.id.action_subscribe && video.channelId != null) {
            run(service.setSubscribedObserve(video.channelId, !on));
            view.setButtonState(buttonId, on ? 0 : 1);
        } else if (buttonId == R.id.action_playlist_add) {
            // Toggles the video in Watch Later: it is removed when the button was on and added
            // when it was off.
            run(on ? service.removeFromPlaylistObserve(WatchLaterOrder.PLAYLIST_ID, video.videoId) : service.addToPlaylistObserve(WatchLaterOrder.PLAYLIST_ID, video.videoId));
            view.setButtonState(buttonId, on ? 0 : 1);
        } else if (buttonId == R.id.action_share) {
            // Shares a watch link to the video as plain text through the system chooser.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + video.videoId);
            getContext().startActivity(Intent.createChooser(send, getContext().getString(R.string.share_link))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (buttonId == R.id.action_channel) {
            ChannelPresenter.instance(getContext()).openChannel(video);
        } else if (buttonId == R.id.action_chat) {
            showComments(video);
        } else if (buttonId == R.id.action_info) {
            // Shows the loaded description, or the title when no metadata has arrived yet.
            MediaItemMetadata metadata = mVideoLoader.getMetadata();
            AppDialogPresenter dialog = AppDialogPresenter.instance(getContext());
            dialog.appendCategory(new OptionCategory(video.title, Collections.singletonList(
                    OptionItem.from(metadata != null ? metadata.getDescription() : video.title, null)), OptionCategory.TYPE_LONG_TEXT));
            dialog.showDialog(video.title);
        } else if (buttonId == R.id.action_video_speed) {
            showSpeeds(view);
        } else if (buttonId == R.id.action_repeat) {
            // Only the button state changes here; onPlayEnd reads it when the video ends.
            view.setButtonState(buttonId, on ? 0 : 1);
        } else if (buttonId == R.id.action_pip) {
            // A blocked engine goes to picture-in-picture when the screen finishes.
            view.blockEngine(true);
            view.finish();
        } else if (buttonId == R.id.action_playback_queue) {
            showQueue();
        } else if (buttonId == R.id.lb_control_high_quality) {
            showFormats(view, view.getVideoFormats(), view.getVideoFormat(), R.string.high_quality);
        } else if (buttonId == R.id.lb_control_closed_captioning) {
            // Turning subtitles on needs at least one subtitle format, while turning them off
            // always works; the choice is also stored in PlayerData.
            boolean show = !on && !view.getSubtitleFormats().isEmpty();
            PlayerData.instance(getContext()).setSubtitlesEnabled(show);
            view.showSubtitles(show);
            view.setButtonState(buttonId, show ? 1 : 0);
        }
    }

    private void run(Completable action) {
        // The result is ignored, and any failure shows the playback error message.
        RxHelper.execute(action.toObservable(), ignored -> { }, error -> onEngineError(-1));
    }

    private void showFormats(PlaybackView view, List<FormatItem> formats, FormatItem selected, int titleResId) {
        String[] names = new String[formats.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = formats.get(i).getTitle();
        }
        AppDialogPresenter dialog = AppDialogPresenter.instance(getContext());
        String title = getContext().getString(titleResId);
        // indexOf gives -1 when the current format is not in the list.
        dialog.appendRadioCategory(title, names, formats.indexOf(selected), index -> {
            FormatItem format = formats.get(index);
            view.setFormat(format);
            // Every choice applies to the view, but only an Exo video format is saved in
            // PlayerData as the preferred one.
            if (format instanceof ExoFormatItem && format.getType() == FormatItem.TYPE_VIDEO) {
                PlayerData.instance(getContext()).setFormat((ExoFormatItem) format);
            }
        });
        dialog.showDialog(title);
    }

    private void showSpeeds(PlaybackView view) {
        String[] names = new String[SPEEDS.length];
        int selected = -1;
        for (int i = 0; i < SPEEDS.length; i++) {
            names[i] = SPEEDS[i] + "x";
            // Float equality: a speed of 1.0 selects index 3, while 1.1 matches nothing and leaves
            // -1.
            if (SPEEDS[i] == view.getSpeed()) selected = i;
        }
        AppDialogPresenter dialog = AppDialogPresenter.instance(getContext());
        String title = getContext().getString(R.string.video_speed);
        dialog.appendRadioCategory(title, names, selected, index -> view.setSpeed(SPEEDS[index]));
        dialog.showDialog(title);
    }

    private void showQueue() {
        List<OptionItem> options = new ArrayList<>();
        for (Video queued : Playlist.instance().getAll()) {
            options.add(OptionItem.from(queued.title, checked -> {
                // Marked as from the queue so openVideo keeps the queue instead of clearing it.
                queued.fromQueue = true;
                openVideo(queued);
            }, queued.equals(mVideoLoader.getVideo())));
        }
        AppDialogPresenter dialog = AppDialogPresenter.instance(getContext());
        String title = getContext().getString(R.string.action_playback_queue);
        dialog.appendStringsCategory(title, options);
        dialog.showDialog(title);
    }

    /** The comments, page by page, in the options dialog. */
    private void showComments(Video video) {
        MediaItemService service = YouTubeServiceManager.instance().getMediaItemService();
        // Loads comments only once a callback is set. The first page is fetched only when no
        // backup is held, so a dialog that restores a backup does not fetch again. deliver drops
        // pages that arrive after the callback has been cleared.
        CommentsReceiver receiver = new CommentsReceiver() {
            private Callback mCallback;
            private Backup mBackup;

            @Override
            public void setCallback(Callback callback) {
                mCallback = callback;
                if (callback != null && mBackup == null) {
                    RxHelper.execute(service.getCommentsObserve(video.videoId), this::deliver, error -> onEngineError(-1));
                }
            }

            @Override
            public void onLoadMore(CommentGroup group) {
                // A group without a next key is the last page, so nothing more is fetched.
                if (group != null && group.getNextCommentsKey() != null) {
                    RxHelper.execute(service.continueCommentsObserve(group.getNextCommentsKey()), this::deliver, error -> onEngineError(-1));
                }
            }

            private void deliver(CommentGroup group) {
                if (mCallback != null) mCallback.onCommentGroup(group);
            }

            @Override
            public void setBackup(Backup backup) {
                mBackup = backup;
            }

            @Override
            public Backup getBackup() {
                return mBackup;
            }

            @Override
            public String getTitle() {
                return video.title;
            }
        };
        AppDialogPresenter dialog = AppDialogPresenter.instance(getContext());
        String title = getContext().getString(R.string.open_comments);
        // The receiver is the only item in a comments category, which the dialog shows under the
        // title.
        dialog.appendCategory(new OptionCategory(title, Collections.singletonList(OptionItem.from(receiver)), OptionCategory.TYPE_COMMENTS));
        dialog.showDialog(title);
    }
}

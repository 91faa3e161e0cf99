/*
 * Builds the long-press menu for one video as a list of options and shows it in the shared
 * AppDialogPresenter, titled with the video's full title. Channel actions appear when a channelId
 * exists. Favorites, watch-later, share and download appear only when there is a videoId and the
 * item is not a channel. Each option closes the dialog before running its action. With neither
 * condition met, an empty category is shown.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.dialogs;

import android.content.Context;
import android.content.Intent;

import com.dortevo.sharedutils.helpers.MessageHelpers;
import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.WatchLaterOrder;
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.ChannelPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;
import com.dortevo.smartyoutubetv2.mobile.download.DownloadKind;
import com.dortevo.smartyoutubetv2.mobile.download.Downloads;
import com.dortevo.smartyoutubetv2.mobile.prefs.FavoritesStore;
import com.dortevo.smartyoutubetv2.mobile.ui.channelgroups.AddToGroupActivity;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * The long-press menu of a video: its actions as one page of the options dialog.
 */
public class VideoMenuPresenter extends BasePresenter<Void> {
    private static VideoMenuPresenter sInstance;

    private VideoMenuPresenter(Context context) {
        super(context);
    }

    public static VideoMenuPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoMenuPresenter(context);
        }
        return sInstance;
    }

    public void showMenu(Video video) {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        List<OptionItem> options = new ArrayList<>();
        if (video.channelId != null) {
            options.add(OptionItem.from(context.getString(R.string.mobile_open_channel), checked -> {
                dialog.closeDialog();
                ChannelPresenter.instance(context).openChannel(video);
            }));
            options.add(OptionItem.from(context.getString(R.string.mobile_add_to_group), checked -> {
                dialog.closeDialog();
                AddToGroupActivity.Companion.start(context, video);
            }));
        }
        if (video.videoId != null && !video.isChannel) {
            FavoritesStore favorites = FavoritesStore.Companion.instance(context);
            // Favorite state is read once while the menu is built; the label and the action taken
            // on click both use this value, even if it changes while the menu is open.
            boolean isFavorite = favorites.isFavorite(video.videoId);
            options.add(OptionItem.from(context.getString(isFavorite ? R.string.mobile_remove_everywhere : R.string.mobile_save_to_favorites), checked -> {
                dialog.closeDialog();
                // A favorite is removed from all places that hold it; otherwise it is toggled into
                // the first folder, so getFolders() must return at least one folder.
                if (isFavorite) {
                    favorites.removeEverywhere(video.videoId);
                } else {
                    favorites.toggle(video, favorites.getFolders().get(0).getId());
                }
            }));
            options.add(OptionItem.from(context.getString(R.string.mobile_add_to_watch_later), checked -> {
                dialog.closeDialog();
                // andThen(Observable.just(true)) turns completion of the add into one emitted
                // value, so the success message shows once after it finishes; a failure shows the
                // error's message instead.
                RxHelper.execute(YouTubeServiceManager.instance().getMediaItemService().addToPlaylistObserve(WatchLaterOrder.PLAYLIST_ID, video.videoId)
                        .andThen(Observable.just(true)),
                        added -> MessageHelpers.showMessage(context, context.getString(R.string.mobile_added_to_watch_later)),
                        error -> MessageHelpers.showMessage(context, error.getMessage()));
            }));
            options.add(OptionItem.from(context.getString(R.string.share_link), checked -> {
                dialog.closeDialog();
                // The shared text is a watch link built from the id; the chooser gets
                // FLAG_ACTIVITY_NEW_TASK because the context is the application context, not an
                // activity.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + video.videoId);
                context.startActivity(Intent.createChooser(send, video.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }));
            options.add(OptionItem.from(context.getString(R.string.mobile_download_video), checked -> {
                dialog.closeDialog();
                // Both download options use the same entry point and differ only in the
                // DownloadKind passed.
                Downloads.INSTANCE.download(context, video, DownloadKind.VIDEO);
            }));
            options.add(OptionItem.from(context.getString(R.string.mobile_download_audio), checked -> {
                dialog.closeDialog();
                Downloads.INSTANCE.download(context, video, DownloadKind.AUDIO);
            }));
        }
        dialog.appendStringsCategory(video.getTitleFull(), options);
        dialog.showDialog(video.getTitleFull());
    }
}

/*
 * Runs the main screen. When the view is initialized, it builds the fixed sections, orders them by
 * the stored preference and selects the first. Focusing a section cancels earlier requests and
 * loads its content into the view as VideoGroups. The settings section is built in place; other
 * sections come from the content service by section id, and the channels section adds a second
 * group with the selected channel's videos. Scrolling to the end continues a row's MediaGroup
 * once, clicks route to the playlist, channel or player presenter, and dispose cancels all
 * requests together.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.models.data.BrowseSection;
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsGroup;
import com.dortevo.smartyoutubetv2.common.app.models.data.SettingsItem;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;
import com.dortevo.smartyoutubetv2.common.app.models.data.WatchLaterOrder;
import com.dortevo.smartyoutubetv2.common.app.models.errors.ErrorFragmentData;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.VideoMenuPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.AccountSettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.ContentBlockSettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.HistorySettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.MainUISettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.PlayerSettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.SearchSettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.SubtitleSettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.views.BrowseView;
import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.mobile.R;
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.Unit;

/**
 * The main screen: its sections, the content of the selected one with paging, and where a click
 * on a card leads.
 */
public class BrowsePresenter extends BasePresenter<BrowseView> {
    @SuppressLint("StaticFieldLeak")
    private static BrowsePresenter sInstance;
    /**
     * Taken from the service manager when the presenter is built.
     */
    private final ContentService mContentService = YouTubeServiceManager.instance().getContentService();
    private final List<BrowseSection> mSections = new ArrayList<>();
    /**
     * Groups shown for the current section, with blocked videos already removed; unpinItem
     * searches these.
     */
    private final List<VideoGroup> mGroups = new ArrayList<>();
    /**
     * MediaGroups whose next page has been requested, so each is continued at most once per load.
     */
    private final Set<MediaGroup> mContinued = new HashSet<>();
    /**
     * Null when no section matched the last focused id.
     */
    private BrowseSection mCurrentSection;
    /**
     * The request for the section's first content; mPageActions holds the next-page requests and
     * mChannelAction the channel feed.
     */
    private Disposable mLoadAction;
    private final CompositeDisposable mPageActions = new CompositeDisposable();
    private Disposable mChannelAction;

    private BrowsePresenter(Context context) {
        super(context);
    }

    public static BrowsePresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new BrowsePresenter(context);
        }
        return sInstance;
    }

    @Override
    public void onViewInitialized() {
        if (getView() == null) {
            return;
        }
        Context context = getContext();
        List<BrowseSection> sections = new ArrayList<>();
        // The first argument is the section id; observe maps it to a service call, and the stored
        // order refers to it.
        sections.add(new BrowseSection(0, context.getString(R.string.mobile_section_home), BrowseSection.TYPE_ROW, 0));
        sections.add(new BrowseSection(15, context.getString(R.string.mobile_section_shorts), BrowseSection.TYPE_GRID, 0));
        sections.add(new BrowseSection(4, context.getString(R.string.mobile_section_subscriptions), BrowseSection.TYPE_GRID, 0));
        sections.add(new BrowseSection(3, context.getString(R.string.mobile_section_history), BrowseSection.TYPE_GRID, 0));
        sections.add(new BrowseSection(8, context.getString(R.string.mobile_section_playlists), BrowseSection.TYPE_ROW, 0));
        sections.add(new BrowseSection(12, context.getString(R.string.mobile_section_channels), BrowseSection.TYPE_MULTI_GRID, 0));
        sections.add(new BrowseSection(11, context.getString(R.string.mobile_section_settings), BrowseSection.TYPE_SETTINGS_GRID, 0));
        sections.add(new BrowseSection(14, context.getString(R.string.mobile_section_trending), BrowseSection.TYPE_GRID, 0));
        mSections.clear();
        // Example: ids [0,15,4,3,8,12,11,14] with stored order [12,0] give [15,4,3,8,11,14,12,0].
        mSections.addAll(order(sections, MobilePrefs.Companion.instance(context).getSectionOrder()));
        getView().removeAllSections();
        for (int i = 0; i < mSections.size(); i++) {
            getView().addSection(i, mSections.get(i));
        }
        getView().selectSection(0, false);
    }

    /** Sections missing from the order keep their own order and come first, the others follow the order. */
    public static List<BrowseSection> order(List<BrowseSection> sections, List<Integer> order) {
        List<BrowseSection> result = new ArrayList<>();
        for (BrowseSection section : sections) {
            // Sections absent from the order keep their listed order at the front.
            if (!order.contains(section.getId())) {
                result.add(section);
            }
        }
        // Then the ordered ids follow in stored order; an id with no matching section adds
        // nothing.
        for (int id : order) {
            for (BrowseSection section : sections) {
                if (section.getId() == id) {
                    result.add(section);
                }
            }
        }
        return result;
    }

    @Override
    public void onViewDestroyed() {
        dispose();
        super.onViewDestroyed();
    }

    public void onSectionFocused(int sectionId) {
        // Starts from null, so an unknown id leaves no section, and load then only cancels and
        // clears.
        mCurrentSection = null;
        for (BrowseSection section : mSections) {
            if (section.getId() == sectionId) {
                mCurrentSection = section;
            }
        }
        load();
    }

    public void refresh() {
        if (mCurrentSection != null && getView() != null) {
            // The section is emptied in the view before its content is requested again.
            getView().clearSection(mCurrentSection);
            load();
        }
    }

    /** A channel picked in the channel strip shows its videos below the strip. */
    public void onVideoItemSelected(Video video) {
        // A selection loads a feed only for channel cards in the channels section; anywhere else
        // it does nothing.
        if (mCurrentSection != null && mCurrentSection.getType() == BrowseSection.TYPE_MULTI_GRID && video.isChannel) {
            loadChannel(mCurrentSection, video);
        }
    }

    public void onVideoItemClicked(Video video) {
        // The order of checks matters: playlist and Watch Later cards open the uploads screen even
        // when flagged as channels, then channels open the channel screen, and everything else
        // plays.
        if (video.playlistId != null || WatchLaterOrder.isWatchLater(video)) {
            ChannelUploadsPresenter.instance(getContext()).openChannel(video);
        } else if (video.isChannel) {
            ChannelPresenter.instance(getContext()).openChannel(video);
        } else {
            PlaybackPresenter.instance(getContext()).openVideo(video);
        }
    }

    public void onVideoItemLongClicked(Video video) {
        VideoMenuPresenter.instance(getContext()).showMenu(video);
    }

    /** Moves the section to the top of the More list. */
    public void onSectionLongPressed(int sectionId) {
        MobilePrefs prefs = MobilePrefs.Companion.instance(getContext());
        List<Integer> order = new ArrayList<>(prefs.getSectionOrder());
        // The cast to Integer removes the id as a value, not as an index. Example: order [3,12]
        // with section 4 pressed becomes [4,3,12]; the screen is not rebuilt here, and
        // onViewInitialized applies the stored order.
        order.remove((Integer) sectionId);
        order.add(0, sectionId);
        prefs.setSectionOrder(order);
    }

    /** Asks once for the page after the one the video came with. */
    public void onScrollEnd(Video video) {
        VideoGroup group = video.group;
        MediaGroup mediaGroup = group != null ? group.getMediaGroup() : null;
        // Stops if the card has no row or page, the page has no next-page key, or this page has
        // already been requested.
        if (mediaGroup == null || mediaGroup.getNextPageKey() == null || !mContinued.add(mediaGroup)) {
            return;
        }
        mPageActions.add(RxHelper.execute(mContentService.continueGroupObserve(mediaGroup),
                next -> show(group.copyWith(next)), error -> mContinued.remove(mediaGroup)));
    }

    /** Takes the item (e.g. a deleted channel group) out of what the screen shows. */
    public void unpinItem(Video item) {
        // Iterates a copy of the shown groups. Each group holding the item gets a removal update
        // carrying its id and section, so the view can find the row.
        for (VideoGroup group : new ArrayList<>(mGroups)) {
            if (getView() != null && group.getVideos().contains(item)) {
                VideoGroup removal = VideoGroup.from(Collections.singletonList(item));
                removal.setId(group.getId());
                removal.setSection(group.getSection());
                removal.setAction(VideoGroup.ACTION_REMOVE);
                getView().updateSection(removal);
            }
        }
    }

    private void load() {
        // Earlier requests are cancelled first, so a previously focused section's results cannot
        // reach the view.
        dispose();
        mGroups.clear();
        mContinued.clear();
        BrowseSection section = mCurrentSection;
        if (section == null || getView() == null) {
            return;
        }
        // Settings need no request and are shown at once.
        if (section.getType() == BrowseSection.TYPE_SETTINGS_GRID) {
            getView().showProgressBar(false);
            getView().updateSection(new SettingsGroup(section, settingsItems()));
            return;
        }
        getView().showProgressBar(true);
        mLoadAction = RxHelper.execute(observe(section.getId()), groups -> {
            if (getView() == null) {
                return;
            }
            getView().showProgressBar(false);
            for (MediaGroup mediaGroup : groups) {
                VideoGroup group = VideoGroup.from(mediaGroup, section);
                if (section.getType() == BrowseSection.TYPE_MULTI_GRID) {
                    // In the channels section the channel list goes to position 0, and the
                    // selected channel's feed to position 1.
                    group.setPosition(0);
                }
                show(group);
                // The first channel's feed is loaded right away, so the area below the strip is
                // filled without a selection.
                if (section.getType() == BrowseSection.TYPE_MULTI_GRID && !group.isEmpty()) {
                    loadChannel(section, group.getVideos().get(0));
                }
            }
        }, error -> onError(section, error));
    }

    private void loadChannel(BrowseSection section, Video channel) {
        // Only the feed for the latest channel selection is kept; an earlier one still loading is
        // cancelled.
        if (mChannelAction != null) {
            mChannelAction.dispose();
        }
        getView().showProgressBar(true);
        mChannelAction = RxHelper.execute(mContentService.getChannelObserve(channel.channelId), shelves -> {
            if (getView() != null) {
                getView().showProgressBar(false);
                // Only the channel's first shelf is shown. No shelves give an empty group, which
                // still replaces the previous feed.
                VideoGroup group = VideoGroup.from(shelves.isEmpty() ? null : shelves.get(0), section);
                group.setPosition(1);
                group.setAction(VideoGroup.ACTION_REPLACE);
                show(group);
            }
        }, error -> onError(section, error));
    }

    private Observable<List<MediaGroup>> observe(int sectionId) {
        switch (sectionId) {
            // Home and playlists return several rows; the other sections wrap their single group
            // in a one-item list.
            case 0: return mContentService.getHomeObserve();
            case 15: return mContentService.getShortsObserve().map(Collections::singletonList);
            case 4: return mContentService.getSubscriptionsObserve().map(Collections::singletonList);
            case 3: return mContentService.getHistoryObserve().map(Collections::singletonList);
            case 8: return mContentService.getPlaylistsObserve();
            case 12: return mContentService.getSubscribedChannelsObserve().map(Collections::singletonList);
            // Id 14, and any id not listed here, loads trending.
            default: return mContentService.getTrendingObserve().map(Collections::singletonList);
        }
    }

    private void show(VideoGroup group) {
        if (getView() == null) {
            return;
        }
        // Blocked videos are removed before the group is recorded and shown, so both the view and
        // mGroups get the filtered list.
        group.getVideos().removeIf(GeneralData.instance(getContext())::isBlocked);
        mGroups.add(group);
        getView().updateSection(group);
    }

    private void onError(BrowseSection section, Throwable error) {
        if (getView() != null) {
            getView().showProgressBar(false);
            // The retry button refocuses the same section, which cancels its requests and reloads
            // it.
            getView().showError(new ErrorFragmentData(error.getMessage(),
                    getContext().getString(R.string.mobile_retry), () -> onSectionFocused(section.getId())));
        }
    }

    private List<SettingsItem> settingsItems() {
        Context context = getContext();
        List<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem(context.getString(R.string.mobile_account), R.drawable.settings_account, null,
                () -> { AccountSettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.settings_category_player), R.drawable.settings_player, null,
                () -> { PlayerSettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.mobile_subtitles), R.drawable.settings_subtitles, null,
                () -> { SubtitleSettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.mobile_main_ui), R.drawable.settings_main_ui, null,
                () -> { MainUISettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.mobile_search_settings), R.drawable.settings_search, null,
                () -> { SearchSettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.mobile_video_blocking), R.drawable.settings_block, null,
                () -> { ContentBlockSettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.mobile_history_settings), R.drawable.settings_app, null,
                () -> { HistorySettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.dialog_add_device), R.drawable.settings_cast, null,
                () -> { AddDevicePresenter.instance(context).start(); return Unit.INSTANCE; }));
        // Opens the player settings, the same presenter as the player item.
        items.add(new SettingsItem(context.getString(R.string.mobile_settings_afr), R.drawable.settings_afr, null,
                () -> { PlayerSettingsPresenter.instance(context).show(); return Unit.INSTANCE; }));
        items.add(new SettingsItem(context.getString(R.string.mobile_settings_about), R.drawable.settings_about, null, null));
        return items;
    }

    /**
     * Cancels the section load, every page request and the channel feed together. The composite is
     * cleared rather than disposed, so it can take new page requests afterwards.
     */
    private void dispose() {
        if (mLoadAction != null) {
            mLoadAction.dispose();
        }
        mPageActions.clear();
        if (mChannelAction != null) {
            mChannelAction.dispose();
        }
    }
}

/*
 * Runs searches through the content service and passes each page of results to a SearchView. It
 * also fetches query suggestions while the text changes. One shared instance holds the last
 * received MediaGroup, which is the source for continuation. It also holds that page after
 * filtering as a VideoGroup, plus two Disposables: one for the running search or page load, one
 * for suggestions. onSearch resets this state and asks for the first page; onScrollEnd, or
 * selecting the final item, continues from mLastGroup. addGroup and onError clear mSearchAction so
 * the next page may load.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters;

import android.content.Context;

import com.dortevo.mediaserviceinterfaces.ContentService;
import com.dortevo.mediaserviceinterfaces.data.MediaGroup;
import com.dortevo.sharedutils.helpers.MessageHelpers;
import com.dortevo.sharedutils.rx.RxHelper;
import com.dortevo.smartyoutubetv2.common.app.models.data.Video;
import com.dortevo.smartyoutubetv2.common.app.models.data.VideoGroup;
import com.dortevo.smartyoutubetv2.common.app.models.playback.ui.OptionItem;
import com.dortevo.smartyoutubetv2.common.app.models.search.Tag;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.dialogs.VideoMenuPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.settings.SearchSettingsPresenter;
import com.dortevo.smartyoutubetv2.common.app.views.SearchView;
import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;
import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.mobile.R;
import com.dortevo.youtubeapi.service.YouTubeServiceManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

/**
 * Search: results of a query page by page, and suggestions while the query is typed.
 */
public class SearchPresenter extends BasePresenter<SearchView> {
    private static SearchPresenter sInstance;
    private final ContentService mContentService = YouTubeServiceManager.instance().getContentService();
    private String mPendingQuery;
    /**
     * The last page received: its next-page key decides whether more can load, and it is the group
     * handed to continueGroupObserve.
     */
    private MediaGroup mLastGroup;
    /**
     * Non-null and not disposed means a first-page or next-page load is in flight, which
     * onScrollEnd checks to avoid a second request.
     */
    private Disposable mSearchAction;
    private Disposable mTagsAction;
    /**
     * The last page after blocked videos were removed; onVideoItemSelected compares against its
     * final video.
     */
    private VideoGroup mLastVideoGroup;

    private SearchPresenter(Context context) {
        super(context);
    }

    /**
     * Built on the first call only; later calls return the same object and ignore their context.
     */
    public static SearchPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new SearchPresenter(context);
        }
        return sInstance;
    }

    /** Opens the search screen; a query is run at once, null starts editing. */
    public void startSearch(String query) {
        // With a live view the query goes straight to it; otherwise it waits in mPendingQuery
        // until onViewInitialized, and the view is started in both cases.
        if (getView() != null) {
            getView().startSearch(query);
        } else {
            mPendingQuery = query;
        }
        ViewManager.instance(getContext()).startView(SearchView.class);
    }

    @Override
    public void onViewInitialized() {
        // The pending query may be null, which starts plain editing; it is cleared so a later view
        // creation does not run it again.
        getView().startSearch(mPendingQuery);
        mPendingQuery = null;
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Cancelling both loads keeps their callbacks from reaching a destroyed view; clearing the
        // paging state makes onScrollEnd do nothing until a new search.
        dispose(mSearchAction);
        dispose(mTagsAction);
        mLastGroup = null;
        mLastVideoGroup = null;
    }

    public void onSearch(String query) {
        // Blank input such as "   " is ignored and the current results stay shown.
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        // Cancels an earlier search or page load so its results cannot be added after the clear
        // below.
        dispose(mSearchAction);
        mLastGroup = null;
        mLastVideoGroup = null;
        getView().clearSearch();
        getView().showProgressBar(true);
        // The query is trimmed, so "  cats " is searched as "cats".
        mSearchAction = RxHelper.execute(mContentService.getSearchObserve(query.trim()), this::addGroup, this::onError);
    }

    public void onSearchTextChanged(String text) {
        dispose(mTagsAction);
        // Each change cancels the previous suggestion request; empty text, or suggestions turned
        // off in settings, empties the list instead of querying.
        if (text == null || text.trim().isEmpty() || !GeneralData.instance(getContext()).isSearchSuggestionsEnabled()) {
            getView().updateSuggestions(new ArrayList<>());
            return;
        }
        mTagsAction = RxHelper.execute(mContentService.getSearchTagsObserve(text), tags -> {
            List<Tag> result = new ArrayList<>();
            for (String tag : tags) {
                result.add(new Tag(tag));
            }
            // The reply can arrive after the view is gone, so it is dropped then.
            if (getView() != null) {
                getView().updateSuggestions(result);
            }
        }, this::onError);
    }

    /** Loads the next page once the last loaded one has one and no load is running. */
    public void onScrollEnd(Video item) {
        // Stops when there is no search yet, when the last page has no next-page key, or when a
        // load is still running.
        if (mLastGroup == null || mLastGroup.getNextPageKey() == null || (mSearchAction != null && !mSearchAction.isDisposed())) {
            return;
        }
        getView().showProgressBar(true);
        mSearchAction = RxHelper.execute(mContentService.continueGroupObserve(mLastGroup), this::addGroup, this::onError);
    }

    /** Selecting the last loaded result loads the next page, as scrolling to it does. */
    public void onVideoItemSelected(Video item) {
        List<Video> videos = mLastVideoGroup != null ? mLastVideoGroup.getVideos() : null;
        if (videos != null && !videos.isEmpty() && item.equals(videos.get(videos.size() - 1))) {
            onScrollEnd(item);
        }
    }

    public void onVideoItemClicked(Video item) {
        // Channel items open the channel screen; all others go to playback.
        if (item.isChannel) {
            ChannelPresenter.instance(getContext()).openChannel(item);
        } else {
            PlaybackPresenter.instance(getContext()).openVideo(item);
        }
    }

    public void onVideoItemLongClicked(Video item) {
        VideoMenuPresenter.instance(getContext()).showMenu(item);
    }

    /** The suggestion's options: search for it. */
    public void onTagLongClicked(Tag tag) {
        AppDialogPresenter dialog = AppDialogPresenter.instance(getContext());
        List<OptionItem> options = new ArrayList<>();
        options.add(OptionItem.from(getContext().getString(R.string.search), checked -> {
            dialog.closeDialog();
            if (getView() != null) {
                // Runs the suggestion as a full query through the view, the same path a typed
                // search takes.
                getView().startSearch(tag.tag);
            }
        }));
        dialog.appendStringsCategory(tag.tag, options);
        dialog.showDialog(tag.tag);
    }

    public void onSearchSettingsClicked() {
        SearchSettingsPresenter.instance(getContext()).show();
    }

    private void addGroup(MediaGroup group) {
        // Marking the load finished lets onScrollEnd's in-flight check pass for the next page.
        mSearchAction = null;
        // Kept even when the view is gone, so the paging state still follows the last reply.
        mLastGroup = group;
        if (getView() == null) {
            return;
        }
        VideoGroup videoGroup = VideoGroup.from(group);
        // Blocked videos are dropped, so a page can hold fewer videos than the service sent, or
        // none.
        videoGroup.getVideos().removeIf(GeneralData.instance(getContext())::isBlocked);
        mLastVideoGroup = videoGroup;
        getView().updateSearch(videoGroup);
        getView().showProgressBar(false);
    }

    private void onError(Throwable error) {
        // Clearing the load lets a later scroll retry the same page, because mLastGroup is
        // unchanged.
        mSearchAction = null;
        if (getView() != null) {
            getView().showProgressBar(false);
        }
        MessageHelpers.showMessage(getContext(), error.getMessage());
    }

    /**
     * Accepts null and already disposed actions without effect.
     */
    private static void dispose(Disposable action) {
        if (action != null && !action.isDisposed()) {
            action.dispose();
        }
    }
}

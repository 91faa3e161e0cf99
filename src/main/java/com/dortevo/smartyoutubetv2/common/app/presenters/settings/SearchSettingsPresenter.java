/*
 * Builds the search settings page on the shared dialog presenter. It adds two switches bound to
 * the stored suggestion and history flags and a button that wipes recent searches, then shows the
 * page under the search settings title.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.settings;

import android.content.Context;

import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;

/**
 * The search settings page: suggestions and search history.
 */
public class SearchSettingsPresenter extends BasePresenter<Void> {
    private static SearchSettingsPresenter sInstance;

    private SearchSettingsPresenter(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily, keeping the context of the first call and ignoring later ones.
     */
    public static SearchSettingsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new SearchSettingsPresenter(context);
        }
        return sInstance;
    }

    public void show() {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        GeneralData generalData = GeneralData.instance(context);
        dialog.appendSingleSwitch(context.getString(R.string.mobile_search_suggestions),
                generalData.isSearchSuggestionsEnabled(), generalData::setSearchSuggestionsEnabled);
        dialog.appendSingleSwitch(context.getString(R.string.mobile_search_history),
                generalData.isSearchHistoryEnabled(), generalData::setSearchHistoryEnabled);
        // The button's callback clears the recent searches kept by the mobile preferences whatever
        // value it receives. It does not change the two stored flags.
        dialog.appendSingleButton(context.getString(R.string.mobile_clear_search_history),
                checked -> MobilePrefs.Companion.instance(context).clearRecentSearches());
        dialog.showDialog(context.getString(R.string.mobile_search_settings));
    }
}

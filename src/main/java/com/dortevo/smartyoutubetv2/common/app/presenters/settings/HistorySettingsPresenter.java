/*
 * Shows two switches, one for watch history stored in GeneralData and one for newest-first
 * watch-later order stored in MobilePrefs. Each switch starts at the stored value and saves the
 * new one through its callback when toggled.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.settings;

import android.content.Context;

import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;

/**
 * The playlists and history settings page.
 */
public class HistorySettingsPresenter extends BasePresenter<Void> {
    private static HistorySettingsPresenter sInstance;

    private HistorySettingsPresenter(Context context) {
        super(context);
    }

    public static HistorySettingsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new HistorySettingsPresenter(context);
        }
        return sInstance;
    }

    public void show() {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        GeneralData generalData = GeneralData.instance(context);
        MobilePrefs prefs = MobilePrefs.Companion.instance(context);
        // Switch states are read once when the page is built; the dialog shows later changes only
        // when show() runs again.
        dialog.appendSingleSwitch(context.getString(R.string.mobile_watch_history), generalData.isHistoryEnabled(),
                generalData::setHistoryEnabled);
        dialog.appendSingleSwitch(context.getString(R.string.mobile_watch_later_newest), prefs.getWatchLaterNewestFirst(),
                prefs::updateWatchLaterNewestFirst);
        dialog.showDialog(context.getString(R.string.mobile_history_settings));
    }
}

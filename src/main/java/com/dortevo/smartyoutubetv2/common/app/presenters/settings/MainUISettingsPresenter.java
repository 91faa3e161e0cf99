/*
 * Shows one radio group that picks the feed layout, checked at the layout stored in MobilePrefs; a
 * selection saves the new layout back.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.settings;

import android.content.Context;

import com.dortevo.smartyoutubetv2.mobile.prefs.FeedLayout;
import com.dortevo.smartyoutubetv2.mobile.prefs.MobilePrefs;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;

/**
 * The interface settings page: the feed layout.
 */
public class MainUISettingsPresenter extends BasePresenter<Void> {
    private static MainUISettingsPresenter sInstance;

    private MainUISettingsPresenter(Context context) {
        super(context);
    }

    public static MainUISettingsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new MainUISettingsPresenter(context);
        }
        return sInstance;
    }

    public void show() {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        MobilePrefs prefs = MobilePrefs.Companion.instance(context);
        // Labels map to FeedLayout by position: the checked item is the stored layout's ordinal
        // and a chosen index becomes FeedLayout.values()[index], so index 2 stores the third
        // constant; the label order must match the enum's declaration order.
        dialog.appendRadioCategory(context.getString(R.string.mobile_layout), new String[] {
                context.getString(R.string.mobile_layout_list), context.getString(R.string.mobile_layout_compact),
                context.getString(R.string.mobile_layout_grid), context.getString(R.string.mobile_layout_carousel)},
                prefs.getFeedLayout().ordinal(), index -> prefs.updateFeedLayout(FeedLayout.values()[index]));
        dialog.showDialog(context.getString(R.string.mobile_main_ui));
    }
}

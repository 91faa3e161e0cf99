/*
 * Builds the blocking settings dialog from GeneralData: switches for hiding shorts and live
 * videos, and a radio group for the minimum duration. Each control writes its new value straight
 * back to GeneralData through its callback.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.settings;

import android.content.Context;

import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;

/**
 * The video blocking settings page: which videos the feeds leave out.
 */
public class ContentBlockSettingsPresenter extends BasePresenter<Void> {
    private static ContentBlockSettingsPresenter sInstance;

    private ContentBlockSettingsPresenter(Context context) {
        super(context);
    }

    public static ContentBlockSettingsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new ContentBlockSettingsPresenter(context);
        }
        return sInstance;
    }

    public void show() {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        GeneralData generalData = GeneralData.instance(context);
        dialog.appendSingleSwitch(context.getString(R.string.mobile_hide_shorts), generalData.isHideShortsEnabled(),
                generalData::setHideShortsEnabled);
        dialog.appendSingleSwitch(context.getString(R.string.mobile_hide_live), generalData.isHideLiveEnabled(),
                generalData::setHideLiveEnabled);
        String[] names = new String[MINUTES.length];
        int selected = 0;
        for (int i = 0; i < MINUTES.length; i++) {
            // Labels come from MINUTES: index 0 uses the off string, and index 2 formats 3 into
            // the minutes string.
            names[i] = i == 0 ? context.getString(R.string.mobile_background_off) : context.getString(R.string.mobile_sleep_minutes, MINUTES[i]);
            // A stored value missing from MINUTES, such as 5, leaves selected at 0, so off is
            // shown checked.
            if (MINUTES[i] == generalData.getMinDurationMinutes()) {
                selected = i;
            }
        }
        dialog.appendRadioCategory(context.getString(R.string.mobile_min_duration), names, selected,
                index -> generalData.setMinDurationMinutes(MINUTES[index]));
        dialog.showDialog(context.getString(R.string.mobile_video_blocking));
    }

    /**
     * Index 0 must stay 0 because it gets the off label; radio indices depend on this order.
     */
    private static final int[] MINUTES = {0, 1, 3, 10};
}

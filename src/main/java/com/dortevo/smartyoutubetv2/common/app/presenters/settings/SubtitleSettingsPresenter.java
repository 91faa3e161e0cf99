/*
 * Builds the subtitles page on the shared dialog presenter with one switch, which reads and writes
 * the stored subtitles flag, then shows it under the subtitles title.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.settings;

import android.content.Context;

import com.dortevo.smartyoutubetv2.common.prefs.PlayerData;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;

/**
 * The subtitles settings page.
 */
public class SubtitleSettingsPresenter extends BasePresenter<Void> {
    private static SubtitleSettingsPresenter sInstance;

    private SubtitleSettingsPresenter(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily; the context of the first call is kept and later ones are
     * ignored.
     */
    public static SubtitleSettingsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new SubtitleSettingsPresenter(context);
        }
        return sInstance;
    }

    public void show() {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        PlayerData playerData = PlayerData.instance(context);
        // The switch starts from the stored flag, and its callback writes each change straight
        // back to the player settings.
        dialog.appendSingleSwitch(context.getString(R.string.mobile_show_subtitles), playerData.isSubtitlesEnabled(),
                playerData::setSubtitlesEnabled);
        dialog.showDialog(context.getString(R.string.mobile_subtitles));
    }
}

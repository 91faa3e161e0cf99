/*
 * Builds the player settings page on the shared dialog presenter. It adds two radio groups bound
 * to stored background-playback choices, a quality radio group made from a fixed list of heights,
 * and switches for audio time stretching and playback notifications. Each control starts from the
 * current value in the settings singletons and writes changes back through its callback. Every
 * control is appended before showDialog is called with the page title.
 */
package com.dortevo.smartyoutubetv2.common.app.presenters.settings;

import android.content.Context;

import com.dortevo.sharedutils.helpers.DeviceHelpers;

import com.dortevo.smartyoutubetv2.common.exoplayer.selector.ExoFormatItem;
import com.dortevo.smartyoutubetv2.common.exoplayer.selector.FormatItem;
import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerTweaksData;
import com.dortevo.smartyoutubetv2.common.app.presenters.AppDialogPresenter;
import com.dortevo.smartyoutubetv2.common.app.presenters.base.BasePresenter;
import com.dortevo.smartyoutubetv2.mobile.R;

/**
 * The player's settings page: background playback, video quality, speed and notification.
 */
public class PlayerSettingsPresenter extends BasePresenter<Void> {
    private static PlayerSettingsPresenter sInstance;

    private PlayerSettingsPresenter(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily. The context of the first call is the one kept, and the contexts
     * of later calls are ignored.
     */
    public static PlayerSettingsPresenter instance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayerSettingsPresenter(context);
        }
        return sInstance;
    }

    public void show() {
        Context context = getContext();
        AppDialogPresenter dialog = AppDialogPresenter.instance(context);
        PlayerData playerData = PlayerData.instance(context);
        PlayerTweaksData tweaks = PlayerTweaksData.instance(context);
        GeneralData generalData = GeneralData.instance(context);
        dialog.appendRadioCategory(context.getString(R.string.mobile_background_mode), new String[] {
                context.getString(R.string.mobile_background_off), context.getString(R.string.mobile_background_audio),
                context.getString(R.string.action_pip)}, playerData.getBackgroundMode(), playerData::setBackgroundMode);
        dialog.appendRadioCategory(context.getString(R.string.mobile_background_shortcut), new String[] {
                context.getString(R.string.mobile_shortcut_home_back), context.getString(R.string.mobile_shortcut_home),
                context.getString(R.string.mobile_back)}, generalData.getBackgroundPlaybackShortcut(),
                generalData::setBackgroundPlaybackShortcut);
        // The stored video preference decides which height is preselected. When there is no
        // preference, or its height is not in HEIGHTS, selected stays -1.
        ExoFormatItem format = playerData.getFormat(FormatItem.TYPE_VIDEO);
        String[] names = new String[HEIGHTS.length];
        int selected = -1;
        for (int i = 0; i < HEIGHTS.length; i++) {
            names[i] = HEIGHTS[i] + "p";
            if (format != null && format.getHeight() == HEIGHTS[i]) {
                selected = i;
            }
        }
        // Picking a height stores a preset spec of width, height, 60 fps and codec. The width is
        // height*16/9 in integer math, so 1080 gives "1920,1080,60,..." and 480 gives a width of
        // 853. The codec is vp9 when the device check accepts that height, and avc otherwise.
        dialog.appendRadioCategory(context.getString(R.string.mobile_quality), names, selected, index -> playerData.setFormat(
                ExoFormatItem.fromVideoSpec(HEIGHTS[index] * 16 / 9 + "," + HEIGHTS[index] + ",60,"
                        + (DeviceHelpers.isVP9ResolutionSupported(HEIGHTS[index]) ? "vp9" : "avc"), true)));
        dialog.appendSingleSwitch(context.getString(R.string.mobile_audio_time_stretching),
                tweaks.isAudioTimeStretchingEnabled(), tweaks::setAudioTimeStretchingEnabled);
        // The switch shows notifications as on when they are not disabled, so its value is
        // inverted on the way in and on the way out.
        dialog.appendSingleSwitch(context.getString(R.string.mobile_playback_notifications),
                !tweaks.isPlaybackNotificationsDisabled(), checked -> tweaks.setPlaybackNotificationsDisabled(!checked));
        dialog.showDialog(context.getString(R.string.settings_category_player));
    }

    /**
     * Offered heights, highest first. A radio choice's index maps straight into this array for
     * both the labels and the stored spec.
     */
    private static final int[] HEIGHTS = {2160, 1440, 1080, 720, 480, 360};
}

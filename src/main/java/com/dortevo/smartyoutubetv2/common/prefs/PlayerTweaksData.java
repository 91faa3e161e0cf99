/*
 * Holds two rarely changed player switches in the private "player_tweaks_data" preferences,
 * reached through one lazily created instance bound to the application context. Audio time
 * stretching defaults to on and the notifications switch defaults to off, so a fresh install keeps
 * stretching and shows playback notifications.
 */
package com.dortevo.smartyoutubetv2.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Less common player switches kept across starts.
 */
public class PlayerTweaksData {
    private static PlayerTweaksData sInstance;
    private final SharedPreferences mPrefs;

    private PlayerTweaksData(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("player_tweaks_data", Context.MODE_PRIVATE);
    }

    public static PlayerTweaksData instance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayerTweaksData(context);
        }
        return sInstance;
    }

    public boolean isAudioTimeStretchingEnabled() {
        return mPrefs.getBoolean("audio_time_stretching", true);
    }

    public void setAudioTimeStretchingEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("audio_time_stretching", enabled).apply();
    }

    public boolean isPlaybackNotificationsDisabled() {
        // Named as a negative, so true means playback notifications are suppressed.
        return mPrefs.getBoolean("playback_notifications_disabled", false);
    }

    public void setPlaybackNotificationsDisabled(boolean disabled) {
        mPrefs.edit().putBoolean("playback_notifications_disabled", disabled).apply();
    }
}

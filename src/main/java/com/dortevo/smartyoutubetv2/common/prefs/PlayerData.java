/*
 * Keeps player settings in the private "player_data" preferences through one shared instance: the
 * background playback mode, a chosen format per format type and the subtitles switch. Formats are
 * stored as strings under a key built from the type number, so each type has one slot and a new
 * choice replaces the old one.
 */
package com.dortevo.smartyoutubetv2.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortevo.smartyoutubetv2.common.exoplayer.selector.ExoFormatItem;

/**
 * Player settings kept across starts.
 */
public class PlayerData {
    public static final int BACKGROUND_MODE_DEFAULT = 0;
    public static final int BACKGROUND_MODE_SOUND = 1;
    public static final int BACKGROUND_MODE_PIP = 2;
    private static PlayerData sInstance;
    private final SharedPreferences mPrefs;

    private PlayerData(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("player_data", Context.MODE_PRIVATE);
    }

    public static PlayerData instance(Context context) {
        if (sInstance == null) {
            sInstance = new PlayerData(context);
        }
        return sInstance;
    }

    public int getBackgroundMode() {
        return mPrefs.getInt("background_mode", BACKGROUND_MODE_DEFAULT);
    }

    public void setBackgroundMode(int mode) {
        mPrefs.edit().putInt("background_mode", mode).apply();
    }

    /** The chosen format of a type (0 = video), or null while none is chosen. */
    public ExoFormatItem getFormat(int type) {
        // The key is "format_" plus the type, e.g. format_1 for audio; a missing key gives null
        // without calling ExoFormatItem.from.
        String format = mPrefs.getString("format_" + type, null);
        return format != null ? ExoFormatItem.from(format) : null;
    }

    public void setFormat(ExoFormatItem format) {
        // getType() picks the slot, so getFormat must be called with that same type number to read
        // this value back.
        mPrefs.edit().putString("format_" + format.getType(), ExoFormatItem.toString(format)).apply();
    }

    public boolean isSubtitlesEnabled() {
        return mPrefs.getBoolean("subtitles_enabled", false);
    }

    public void setSubtitlesEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("subtitles_enabled", enabled).apply();
    }
}

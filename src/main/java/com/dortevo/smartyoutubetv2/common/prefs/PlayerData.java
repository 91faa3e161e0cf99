package com.dortevo.smartyoutubetv2.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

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
}

/*
 * Stores menu visibility as a bitmask in one long under "menu_items" in the private "main_ui_data"
 * preferences, through one shared instance. An unset mask is 0, so every item reads as disabled
 * until setMenuItemEnabled turns it on; nothing here clears a bit.
 */
package com.dortevo.smartyoutubetv2.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Main screen settings kept across starts: which items the video menu shows, one bit per item.
 */
public class MainUIData {
    public static final long MENU_ITEM_CHANNEL_GROUPS = 1L << 37;
    private static MainUIData sInstance;
    private final SharedPreferences mPrefs;

    private MainUIData(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("main_ui_data", Context.MODE_PRIVATE);
    }

    public static MainUIData instance(Context context) {
        if (sInstance == null) {
            sInstance = new MainUIData(context);
        }
        return sInstance;
    }

    public boolean isMenuItemEnabled(long menuItem) {
        // A mask with several bits returns true only when all of them are set.
        return (mPrefs.getLong("menu_items", 0) & menuItem) == menuItem;
    }

    public void setMenuItemEnabled(long menuItem) {
        // ORs into the current mask, so the bits of other items are kept.
        mPrefs.edit().putLong("menu_items", mPrefs.getLong("menu_items", 0) | menuItem).apply();
    }
}

/*
 * Reads and writes app-wide user settings in the private "general_data" SharedPreferences file
 * through one lazily created instance. Each getter falls back to a fixed default when its key was
 * never written, and each setter writes one key with apply(), so later reads in this process see
 * the change at once while the disk write happens in the background. isBlocked combines three
 * stored switches with fields of a Video to decide whether a listed item is hidden.
 */
package com.dortevo.smartyoutubetv2.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortevo.smartyoutubetv2.common.app.models.data.Video;

/**
 * App-wide settings kept across starts.
 */
public class GeneralData {
    /** Back skips PIP and background playback. */
    public static final int BACKGROUND_PLAYBACK_SHORTCUT_HOME_BACK = 0;
    /**
     * Stored as a plain int, so the getter returns whatever int was last set, including values
     * outside these three.
     */
    public static final int BACKGROUND_PLAYBACK_SHORTCUT_HOME = 1;
    /** Home and recents never send the player to the background. */
    public static final int BACKGROUND_PLAYBACK_SHORTCUT_BACK = 2;
    /**
     * Created on the first instance() call; later calls ignore their context and return the same
     * object.
     */
    private static GeneralData sInstance;
    private final SharedPreferences mPrefs;

    private GeneralData(Context context) {
        // The application context is used instead of the caller's so an activity passed in is not
        // held by the singleton.
        mPrefs = context.getApplicationContext().getSharedPreferences("general_data", Context.MODE_PRIVATE);
    }

    public static GeneralData instance(Context context) {
        if (sInstance == null) {
            sInstance = new GeneralData(context);
        }
        return sInstance;
    }

    public int getBackgroundPlaybackShortcut() {
        // An unset key means HOME_BACK (0).
        return mPrefs.getInt("background_playback_shortcut", BACKGROUND_PLAYBACK_SHORTCUT_HOME_BACK);
    }

    public void setBackgroundPlaybackShortcut(int shortcut) {
        mPrefs.edit().putInt("background_playback_shortcut", shortcut).apply();
    }

    public boolean isSearchSuggestionsEnabled() {
        return mPrefs.getBoolean("search_suggestions", true);
    }

    public void setSearchSuggestionsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("search_suggestions", enabled).apply();
    }

    public boolean isSearchHistoryEnabled() {
        return mPrefs.getBoolean("search_history", true);
    }

    public void setSearchHistoryEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("search_history", enabled).apply();
    }

    public boolean isHistoryEnabled() {
        return mPrefs.getBoolean("watch_history", true);
    }

    public void setHistoryEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("watch_history", enabled).apply();
    }

    public boolean isHideShortsEnabled() {
        return mPrefs.getBoolean("hide_shorts", false);
    }

    public void setHideShortsEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("hide_shorts", enabled).apply();
    }

    public boolean isHideLiveEnabled() {
        return mPrefs.getBoolean("hide_live", false);
    }

    public void setHideLiveEnabled(boolean enabled) {
        mPrefs.edit().putBoolean("hide_live", enabled).apply();
    }

    /** Videos shorter than this are hidden; 0 hides none. */
    public int getMinDurationMinutes() {
        return mPrefs.getInt("min_duration_minutes", 0);
    }

    public void setMinDurationMinutes(int minutes) {
        mPrefs.edit().putInt("min_duration_minutes", minutes).apply();
    }

    /** Whether the video blocking settings hide this video; channels are never hidden. */
    public boolean isBlocked(Video video) {
        // Channels are checked first, so a channel flagged as shorts or live is still shown.
        if (video.isChannel) {
            return false;
        }
        // Live items skip the duration test, and a duration of 0 or less counts as unknown and
        // never hides. Example: a 90-second video with the minimum at 2 minutes is hidden because
        // 90_000 < 2 * 60_000 = 120_000; the L suffix makes the product a long, so a large minute
        // count cannot overflow int.
        return (video.isShorts && isHideShortsEnabled()) || (video.isLive && isHideLiveEnabled())
                || (!video.isLive && video.durationMs > 0 && video.durationMs < getMinDurationMinutes() * 60_000L);
    }
}

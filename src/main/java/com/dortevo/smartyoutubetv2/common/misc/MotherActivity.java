/*
 * Base activity that applies a theme before the window is built, records whether the latest finish
 * came from Back, and hands out the app-wide view stack and settings singletons bound to itself.
 * The back flag is set in onBackPressed and cleared on each onResume, so it only reflects Back
 * since the activity last came to the front. Subclasses choose a theme by overriding getThemeResId
 * and can bypass their own finish() through finishReally.
 */
package com.dortevo.smartyoutubetv2.common.misc;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;
import com.dortevo.smartyoutubetv2.common.prefs.GeneralData;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerData;
import com.dortevo.smartyoutubetv2.common.prefs.PlayerTweaksData;

/**
 * Base of every activity: applies the theme, keeps the view stack and tells a finish caused by
 * Back from any other.
 */
public abstract class MotherActivity extends ComponentActivity {
    public static boolean sIsInPipMode;
    private boolean mIsBackPressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place before any content view is
        // inflated.
        initTheme();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing here means a Back that did not end the activity does not leave isBackPressed
        // true once it returns to the front.
        resetBackState();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Set before calling super so code run during the finish that Back triggers already reads
        // isBackPressed as true.
        mIsBackPressed = true;
        super.onBackPressed();
    }

    public void initTheme() {
        int themeResId = getThemeResId();
        // The default of -1, and 0 as well, leaves the manifest theme in place.
        if (themeResId > 0) {
            setTheme(themeResId);
        }
    }

    public int getThemeResId() {
        return -1;
    }

    public boolean isTvUi() {
        return true;
    }

    /** Finishes this activity, whatever the subclass's finish() would do instead. */
    public void finishReally() {
        super.finish();
    }

    public boolean isBackPressed() {
        return mIsBackPressed;
    }

    public void resetBackState() {
        mIsBackPressed = false;
    }

    public ViewManager getViewManager() {
        return ViewManager.instance(this);
    }

    public PlayerData getPlayerData() {
        return PlayerData.instance(this);
    }

    public PlayerTweaksData getPlayerTweaksData() {
        return PlayerTweaksData.instance(this);
    }

    public GeneralData getGeneralData() {
        return GeneralData.instance(this);
    }
}

package com.dortevo.smartyoutubetv2.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import com.dortevo.smartyoutubetv2.common.app.views.ViewManager;

/**
 * App-wide helpers of the common layer.
 */
public final class Utils {
    private Utils() {
    }

    /** Closes every screen of the app's task at once. */
    public static void forceFinishTheApp(Activity activity) {
        activity.finishAffinity();
    }

    /** Ends the app the orderly way: what was queued with ViewManager.addOnFinish runs. */
    public static void properlyFinishTheApp(Context context) {
        ViewManager.instance(context).finishTheApp();
    }

    public static boolean isHardScreenOff(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && !pm.isInteractive();
    }
}

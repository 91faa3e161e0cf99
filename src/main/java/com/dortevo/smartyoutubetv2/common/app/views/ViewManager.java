/*
 * Maps view interfaces to the activity classes registered for them and launches those activities.
 * It also keeps its own stack of activity classes in the order they came to the front. Screens
 * call addTop as they appear and removeTop as they go, and startParentView uses the stack to
 * reopen the newest other class. One class at a time can be blocked, which keeps it in the stack
 * but out of parent lookup until it comes to the front again. mIsNewViewPending is set by each
 * launch and cleared by the next addTop.
 */
package com.dortevo.smartyoutubetv2.common.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens views by their interface and keeps the stack of shown screens, so that finishing one
 * returns to its parent.
 */
public class ViewManager {
    private static ViewManager sInstance;
    private final Context mContext;
    private final Map<Class<?>, Class<? extends Activity>> mViewMapping = new HashMap<>();
    private final List<Class<?>> mActivityStack = new ArrayList<>();
    private final List<Runnable> mOnFinish = new ArrayList<>();
    private Class<?> mBlockedTop;
    private boolean mIsNewViewPending;
    private boolean mIsPlayerOnlyModeEnabled;
    private boolean mIsMoveToBackEnabled;

    private ViewManager(Context context) {
        // Only the application context is held, so this long-lived singleton keeps no activity
        // alive.
        mContext = context.getApplicationContext();
    }

    public static ViewManager instance(Context context) {
        if (sInstance == null) {
            sInstance = new ViewManager(context);
        }
        return sInstance;
    }

    public void register(Class<?> viewClass, Class<? extends Activity> activityClass) {
        mViewMapping.put(viewClass, activityClass);
    }

    public Class<? extends Activity> getActivity(Class<?> viewClass) {
        return mViewMapping.get(viewClass);
    }

    public void startView(Class<?> viewClass) {
        Class<? extends Activity> activityClass = mViewMapping.get(viewClass);
        if (activityClass == null) {
            throw new IllegalStateException("No activity registered for " + viewClass.getName());
        }
        startActivity(activityClass);
    }

    private void startActivity(Class<?> activityClass) {
        mIsNewViewPending = true;
        Intent intent = new Intent(mContext, activityClass);
        // Starting an activity from a non-activity context requires NEW_TASK. REORDER_TO_FRONT
        // brings an already running instance of the activity forward rather than creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }

    /** Called by each screen as it comes to the front. */
    public void addTop(Activity activity) {
        mIsNewViewPending = false;
        // Removing before adding keeps each class in the stack once and moves it to the end. For
        // example, [Browse, Player] followed by addTop(Browse) gives [Player, Browse].
        mActivityStack.remove(activity.getClass());
        mActivityStack.add(activity.getClass());
        if (activity.getClass() == mBlockedTop) {
            mBlockedTop = null;
        }
    }

    /** Keeps the activity alive in the background while its parent is shown. */
    public void blockTop(Activity activity) {
        mBlockedTop = activity.getClass();
    }

    public void removeTop(Activity activity) {
        mActivityStack.remove(activity.getClass());
        if (activity.getClass() == mBlockedTop) {
            mBlockedTop = null;
        }
    }

    public boolean hasParentView(Activity activity) {
        return getParent(activity.getClass()) != null;
    }

    /** Drops the activity from the stack, unless it is blocked, and shows the view below it. */
    public void startParentView(Activity activity) {
        Class<?> parent = getParent(activity.getClass());
        // A blocked class stays in the stack, so it is still recorded while its parent is shown.
        if (activity.getClass() != mBlockedTop) {
            mActivityStack.remove(activity.getClass());
        }
        if (parent != null) {
            startActivity(parent);
        }
    }

    private Class<?> getParent(Class<?> activityClass) {
        // Scans from the newest entry and skips both the asking class and the blocked one. With
        // [Browse, Channel, Player] and Channel blocked, the parent of Player is Browse.
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            Class<?> candidate = mActivityStack.get(i);
            if (candidate != activityClass && candidate != mBlockedTop) {
                return candidate;
            }
        }
        return null;
    }

    public boolean isNewViewPending() {
        return mIsNewViewPending;
    }

    public void enablePlayerOnlyMode(boolean enable) {
        mIsPlayerOnlyModeEnabled = enable;
    }

    public boolean isPlayerOnlyModeEnabled() {
        return mIsPlayerOnlyModeEnabled;
    }

    public void addOnFinish(Runnable onFinish) {
        mOnFinish.add(onFinish);
    }

    /** Runs what was queued for the end of the app and forgets the stack. */
    public void finishTheApp() {
        // The callbacks are copied and the list is cleared before they run. A callback that calls
        // addOnFinish therefore neither changes the list being iterated nor runs again on the next
        // finish.
        List<Runnable> onFinish = new ArrayList<>(mOnFinish);
        mOnFinish.clear();
        mActivityStack.clear();
        mBlockedTop = null;
        for (Runnable runnable : onFinish) {
            runnable.run();
        }
    }
}

/*
 * Posts Toasts on the main thread through the application context; a null context or message is
 * skipped.
 */
package com.dortevo.sharedutils.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for the maker's shared message helpers: Toasts shown on the main thread.
 */
public final class MessageHelpers {
    private MessageHelpers() { }

    public static void showMessage(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String message, int duration) {
        if (context == null || message == null) return;
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable toast = () -> Toast.makeText(app, message, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run(); else new Handler(Looper.getMainLooper()).post(toast);
    }
}

/*
 * Formats printf-style text for android.util.Log; a format that fails is logged unformatted.
 */
package com.dortevo.sharedutils.mylogger;

/**
 * Stand-in for the maker's shared logger: printf-style messages handed on to android.util.Log.
 */
public final class Log {
    private Log() { }

    public static void e(String tag, String format, Object... args) { android.util.Log.e(tag, text(format, args)); }
    public static void w(String tag, String format, Object... args) { android.util.Log.w(tag, text(format, args)); }
    public static void i(String tag, String format, Object... args) { android.util.Log.i(tag, text(format, args)); }
    public static void d(String tag, String format, Object... args) { android.util.Log.d(tag, text(format, args)); }

    private static String text(String format, Object... args) {
        if (format == null || args == null || args.length == 0) return String.valueOf(format);
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format;
        }
    }
}

package com.dortevo.sharedutils.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * Stand-in for the maker's shared helpers (sharedutils): the general ones the app calls.
 */
public final class Helpers {
    private Helpers() { }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean startsWith(String text, String prefix) {
        return text != null && prefix != null && text.startsWith(prefix);
    }

    public static String toString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    /** Sets a field, private or inherited, by reflection; false when there is no such field. */
    public static boolean setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return false;
    }

    public static boolean isPictureInPictureSupported(Context context) {
        return Build.VERSION.SDK_INT >= 24 && context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }
}

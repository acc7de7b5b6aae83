package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the Android support library's ContextCompat (not on any registry reached here):
 * hands on to the platform's own permission check.
 */
public class ContextCompat {
    /**
     * Needs API 23; the library's version also works on older platforms.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}

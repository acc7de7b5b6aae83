package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's ActivityCompat (not on any registry reached here):
 * hands on to the platform's own permission request.
 */
public class ActivityCompat {
    /**
     * Calls the API 23 method directly; the library's version also serves older platforms.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

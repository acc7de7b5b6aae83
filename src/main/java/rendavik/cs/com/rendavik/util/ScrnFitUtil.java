/*
 * Reads the display cutout on API 29 and later and reports whether one exists and its top safe
 * inset in pixels; older versions count as having no cutout.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;

/**
 * 刘海屏适配
 */
public class ScrnFitUtil {

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        return activity.getWindowManager().getDefaultDisplay().getCutout();
    }

    //是否有刘海
    public static boolean isExistBang(Activity activity) {
        return getCutout(activity) != null;
    }

    //刘海高度
    public static int gainBangHeight(Activity activity) {
        DisplayCutout cutout = getCutout(activity);
        // Only the top inset is read, so a cutout that does not reach the top gives 0 here while
        // isExistBang still returns true.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }
}

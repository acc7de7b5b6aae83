/*
 * Logs every message at error level and prints a null message as the word null.
 */
package rendavik.cs.com.rendavik.util;

import android.util.Log;

/**
 * 日志
 */
public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}

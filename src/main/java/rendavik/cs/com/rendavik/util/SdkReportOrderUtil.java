/*
 * Keeps a JSON object in preferences that maps each reported order id to the time it was saved,
 * and checkOrderId looks ids up in it. saveOrderId adds or refreshes an entry and clearExpireOrder
 * drops entries older than seven days. Every call reloads from storage, so no state is held in
 * memory.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 记录已上报给媒体SDK的订单号，过期的自动清除
 */
public class SdkReportOrderUtil {
    private static final String KEY = "sdk_report_orders";
    //保存7天
    private static final long EXPIRE_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    private static JSONObject load(Context context) {
        try {
            // Stored text that cannot be parsed counts as an empty map, and the next save replaces
            // it.
            return new JSONObject(String.valueOf(SharedPreferenceUtil.getPreference(context, KEY, "{}")));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void clearExpireOrder(Context context) {
        JSONObject orders = load(context);
        long now = System.currentTimeMillis();
        Iterator<String> keys = orders.keys();
        while (keys.hasNext()) {
            // optLong gives 0 for a non-numeric value, so such an entry looks very old and is
            // removed.
            if (now - orders.optLong(keys.next()) > EXPIRE_MILLIS) {
                keys.remove();
            }
        }
        SharedPreferenceUtil.savePreference(context, KEY, orders.toString());
    }

    public static boolean checkOrderId(Context context, String orderId) {
        return load(context).has(orderId);
    }

    public static void saveOrderId(Context context, String orderId) {
        JSONObject orders = load(context);
        try {
            orders.put(orderId, System.currentTimeMillis());
        } catch (JSONException e) {
            L.e("tag", "保存订单失败：" + orderId);
        }
        SharedPreferenceUtil.savePreference(context, KEY, orders.toString());
    }
}

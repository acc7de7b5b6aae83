/*
 * Reports events to the AppLog SDK, gated by the static OPEN flag. initToutiao reads the app id
 * and switch through getConfigInfo and sets OPEN. Until it has run with the switch on, every other
 * public method returns without calling AppLog. The event methods build their JSON through report,
 * which also adds is_success true.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

import rendavik.cs.com.rendavik.beans.ToutiaoConfigInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日头条数据上报
 */
public class ToutiaoSDKUtils {

    /**
     * Shared across the process and written in this class only by initToutiao, so a later init
     * with the switch off turns all reporting off again.
     */
    public static boolean OPEN = false;

    public static void initToutiao(Context context, String channel) {
        ToutiaoConfigInfo configInfo = getConfigInfo(context);
        // Only the exact text "true" turns reporting on; "false", "True" or a missing value (null)
        // leave OPEN false.
        OPEN = "true".equals(configInfo.getIs_switch());
        if (!OPEN) {
            Log.e("h5_toutiao", "toutiao SDK not open");
            return;
        }
        Log.e("h5_toutiao", "toutiao init appid:" + configInfo.getAppId() + " channel:" + channel);
        AppLog.init(context, configInfo.getAppId(), channel);
    }

    public static void toutiaoResume(Activity activity) {
        if (OPEN) {
            AppLog.onResume(activity);
        }
    }

    public static void toutiaoPause(Activity activity) {
        if (OPEN) {
            AppLog.onPause(activity);
        }
    }

    public static void collectToutiaoRegister(String method) {
        if (OPEN) {
            report("register", "method", method);
        }
    }

    public static void setUserUniqueID(String user) {
        if (OPEN) {
            AppLog.setUserUniqueID(user);
        }
    }

    public static void collectToutiaoPay(String name, int number, String way, String money) {
        if (OPEN) {
            report("purchase", "content_name", name, "content_num", number, "payment_channel", way, "currency", "¥", "currency_amount", money);
        }
    }

    /**
     * keyValues alternates key and value: report("register", "method", "mobile") sends
     * {"method":"mobile","is_success":true}. On a JSONException the event is still sent with the
     * pairs put before it.
     */
    private static void report(String event, Object... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
            params.put("is_success", true);
        } catch (JSONException e) {
            Log.e("h5_toutiao", "参数错误");
        }
        AppLog.onEventV3(event, params);
    }

    public static ToutiaoConfigInfo getConfigInfo(Context context) {
        return new ToutiaoConfigInfo(BaiduDataUtils.getProperties(context, "toutiao_appid"),
                BaiduDataUtils.getProperties(context, "toutiao_appkey"),
                BaiduDataUtils.getProperties(context, "toutiao_is_switch"));
    }
}

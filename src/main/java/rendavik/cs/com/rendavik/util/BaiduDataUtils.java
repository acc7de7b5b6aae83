/*
 * Bridges the app to the BaiduAction SDK, gated by settings read from the bundled
 * h5game.properties asset. initBaiduSdk stores the context in the static mContext field that the
 * other SDK-facing methods depend on, so it has to run first. Each event method rereads the
 * properties file through getConfigInfo and forwards to BaiduAction only when baidu_is_switch is
 * exactly "true". Payment amounts arrive as decimal strings and are converted to whole hundredths
 * before being logged.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.action.BaiduAction;

import rendavik.cs.com.rendavik.beans.BaiduConfigInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

public class BaiduDataUtils {

    /**
     * Set by initBaiduSdk and read by every reporting method to reopen the properties asset, so
     * reporting before init has no context to read from.
     */
    public static Context mContext;
    /**
     * Becomes true as soon as the switch reads "true", even when the app id then fails the numeric
     * check and BaiduAction.init is skipped.
     */
    public static boolean OPEN = false;

    public static void initBaiduSdk(Context context, String key) {
        mContext = context;
        // No default is passed for baidu_is_switch, so a missing key leaves the value null; this
        // check returns before equals is ever called on it.
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu start init appid:" + getConfigInfo(mContext).getAppId());
            OPEN = true;
            // The app id is handed to the SDK as a long, so only a non-empty all-digit string gets
            // through: "12345" passes, while "12a45" or "" logs and returns.
            if(!isNumeric(getConfigInfo(mContext).getAppId())){
                Log.e("h5_baidu", "baidu  init failer  appid not is number :" + getConfigInfo(mContext).getAppId());
                return;
            }
            BaiduAction.init(context, Long.valueOf(getConfigInfo(mContext).getAppId()), getConfigInfo(mContext).getSecret_key());
            BaiduAction.setPrintLog(true);
            BaiduAction.enableClip(false);
        } else {
            OPEN = false;
            Log.e("h5_baidu", "baidu SDK   not open");

        }
    }
    /**
     * Scans from the last character down and fails on the first non-digit; the final length test
     * makes an empty string false rather than passing by default.
     */
    public static boolean isNumeric(String str){
        for (int i = str.length();--i>=0;){
            if (!Character.isDigit(str.charAt(i))){
                return false;
            }
        }
        return str.length() > 0;
    }

    /**
     * Turns clipboard reading on and sets privacy status 1; init switches clipboard reading off,
     * so this call after consent is what enables it.
     */
    public static void setPrivacyStatus() {
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu PrivacyStat");
            BaiduAction.enableClip(true);
            BaiduAction.setPrivacyStatus(1);
        }
    }

    public static void setOaid(String oaid) {
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu setOaid");
            BaiduAction.setOaid(oaid);
        }
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] strings, int[] results){
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu onRequestPermissionsResult");
            BaiduAction.onRequestPermissionsResult(requestCode, strings, results);
        }
    }

    /**
     * Register, login, create-role and upgrade below share one pattern: log the named action
     * string only while the switch is "true".
     */
    public static void onBaiduSdkRegister() {
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu onBaiduSdkRegister");
            BaiduAction.logAction("REGISTER");
        }
    }

    public static void onBaiduSdkLogin() {
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu onBaiduSdkLogin");
            BaiduAction.logAction("LOGIN");
        }
    }

    public static void onBaiduSdkCreateRole() {
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu onBaiduSdkCreateRole");
            BaiduAction.logAction("CREATE_ROLE");
        }
    }

    public static void onBaiduSdkUpGrade() {
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu onBaiduSdkUpGrade");
            BaiduAction.logAction("UPGRADE");
        }
    }

    public static void onBaiduSdkPay(String payMoney) {
        if(TextUtils.isEmpty(getConfigInfo(mContext).getIs_switch()))return;
        if (getConfigInfo(mContext).getIs_switch().equals("true")) {
            Log.e("h5_baidu", "baidu onBaiduSdkPay");
            try {
                JSONObject jsonObject = new JSONObject();
                // The decimal amount is scaled to hundredths and truncated to int: "6.00" gives
                // 600, "0.015" gives 1.
                int price = (int) (Double.parseDouble(payMoney) * 100);
                jsonObject.put("purchase_money", price);
                BaiduAction.logAction("PURCHASE", jsonObject);
            } catch (Exception e) {
                Log.e("h5_baidu", "百度支付上报出错");
            }

        }
    }

    /**
     * Builds a fresh BaiduConfigInfo on every call; app id and secret default to "" when absent,
     * the switch has no default. If the asset cannot be opened the object is returned with its
     * fields unset instead of throwing.
     */
    public static BaiduConfigInfo getConfigInfo(Context context) {
        BaiduConfigInfo configInfo  = new BaiduConfigInfo();
        Properties properties = new Properties();
        try {
            InputStream inputStream = context.getAssets().open("h5game.properties");
            properties.load(inputStream);
            inputStream.close();
            configInfo.setAppId(properties.getProperty("baidu_appid", ""));
            configInfo.setSecret_key(properties.getProperty("baidu_secret_key", ""));
            configInfo.setIs_switch(properties.getProperty("baidu_is_switch"));
        } catch (IOException e) {
            Log.e("tag", "找不到baidu统计的配置参数z在 h5game.properties配置文件");
        }
        return configInfo;
    }



    /**
     * 获取配置文件h5game.properties的数据
     */
    public static String getProperties(Context context, String key) {
        // Returns the trimmed value for key, or null when the file cannot be read or the value is
        // absent or blank: "  abc " gives "abc", "   " gives null.
        InputStream is;
        Properties pro = new Properties();
        try {
            is = context.getAssets().open("h5game.properties");
            pro.load(is);
            is.close();
        } catch (IOException e) {
            return null;
        }
        if (TextUtils.isEmpty(pro.getProperty(key, "").trim())) {
            return null;
        } else {
            return pro.getProperty(key, "").trim();
        }
    }


}

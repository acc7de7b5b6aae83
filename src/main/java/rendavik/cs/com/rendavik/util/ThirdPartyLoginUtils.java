/*
 * Static pass-throughs to LoginSdk for QQ and WX login, QQ logout and activity results. initSDK
 * reads the QQ and WX app ids from ConfigUtils.loadProConfig and must run before any login. The
 * hosting activity forwards its results through onActivityResult so that LoginSdk sees them.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.LoginSdk;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;

/**
 * QQ、微信登录
 */
public class ThirdPartyLoginUtils {

    public static void initSDK(Activity activity) {
        ConfigUtils config = ConfigUtils.loadProConfig(activity);
        LoginSdk.init(activity, config.getQQAppId(), config.getWXAppId());
    }

    public static void QQLogin(Activity activity, QQLoginCallBack callBack) {
        LoginSdk.qqLogin(activity, callBack);
    }

    public static void WXLogin(WXLoginCallBack callBack) {
        LoginSdk.wxLogin(callBack);
    }

    public static void qqLogout(Activity activity) {
        LoginSdk.qqLogout(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginSdk.onActivityResult(requestCode, resultCode, data);
    }
}

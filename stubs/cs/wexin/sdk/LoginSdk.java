package cs.wexin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Sign-in stand-in for the QQ/WeChat login SDK (cs.wexin.sdk, not on any registry reached here). A login is
 * answered on the main thread with a fresh token (and open id for WeChat); a test may set cancelNext to have
 * the next login cancelled. It keeps the app ids, the signed-in QQ user and the last activity result it saw.
 */
public class LoginSdk {
    public static String qqAppId;
    public static String wxAppId;
    public static QQInfo qqUser;
    public static boolean cancelNext;
    public static int lastRequestCode = -1;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Context context, String qqId, String wxId) {
        qqAppId = qqId;
        wxAppId = wxId;
    }

    public static void qqLogin(Activity activity, final QQLoginCallBack callBack) {
        final boolean cancel = cancelNext;
        cancelNext = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cancel) {
                    callBack.onCancel();
                } else {
                    qqUser = new QQInfo(UUID.randomUUID().toString());
                    callBack.onResponse(qqUser);
                }
            }
        });
    }

    public static void wxLogin(final WXLoginCallBack callBack) {
        final boolean cancel = cancelNext;
        cancelNext = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!cancel) {
                    callBack.onWxLoginSuccess(new WXUserInfo(UUID.randomUUID().toString(), "o" + UUID.randomUUID().toString().replace("-", "")));
                }
            }
        });
    }

    public static void qqLogout(Activity activity) {
        Log.i("LoginSdk", "qq logout");
        qqUser = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        lastRequestCode = requestCode;
    }
}

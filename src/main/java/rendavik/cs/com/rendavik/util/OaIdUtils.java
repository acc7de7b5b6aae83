/*
 * Starts MdidSdkHelper and passes the result from OnSupport to the callback, sending an empty
 * string when the device reports no support or a null id; the init code is only logged.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;

/**
 * 获取OAID，拿不到时回调空字符串，保证激活能上报
 */
public class OaIdUtils {

    public static void initOAID(Context context, final CSOAIDCallBack callBack) {
        int code = MdidSdkHelper.InitSdk(context, true, new MdidSdkHelper.IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, String oaid) {
                L.e("tag", "oaid isSupport:" + isSupport);
                callBack.getOAIDSuccess(isSupport && oaid != null ? oaid : "");
            }
        });
        L.e("tag", "oaid init code:" + code);
    }
}

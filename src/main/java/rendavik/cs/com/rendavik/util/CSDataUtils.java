/*
 * Sends the activation report: it passes the OAID to BaiduDataUtils, then posts game, imei,
 * referer and oaid to Constants.ACTIVE_URL, and only logs the reply or the failure.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活上报
 */
public class CSDataUtils {

    public static void active(Activity activity, String gameId, String imei, String referer, String oaid) {
        // The OAID is handed over before the request, so it is set even if the report fails; a
        // null argument is sent as an empty field.
        BaiduDataUtils.setOaid(oaid);
        Map<String, String> params = new HashMap<>();
        params.put("game", gameId);
        params.put("imei", imei);
        params.put("referer", referer);
        params.put("oaid", oaid);
        CSHttpRequestAsyTask.newInstance().doPost(Constants.ACTIVE_URL, params, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String result) {
                L.e("tag", "激活返回：" + result);
            }

            @Override
            public void onCancel() {
                L.e("tag", "激活上报失败");
            }
        });
    }
}

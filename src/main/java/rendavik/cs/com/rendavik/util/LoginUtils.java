/*
 * Builds the game URL from Constants.GAME_URL with game, imei and referer parameters, adds a
 * JSUtils bridge named JSUtils, loads the page, calls BaiduDataUtils.onBaiduSdkLogin and hides the
 * welcome image.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.tencent.smtt.sdk.WebView;

import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.common.Constants;

/**
 * 打开游戏页面
 */
public class LoginUtils {
    private static LoginUtils instance;

    public static LoginUtils getIntance() {
        if (instance == null) {
            instance = new LoginUtils();
        }
        return instance;
    }

    public void startLogin(Activity activity, ImageView welcome, WebView webView, String imei, String referer) {
        // appendQueryParameter percent-encodes each value, so a referer containing & or = cannot
        // break the query; a null imei is sent as empty.
        String url = Uri.parse(Constants.GAME_URL).buildUpon()
                .appendQueryParameter("game", ChannelUtil.loadGameConfig(activity))
                .appendQueryParameter("imei", imei == null ? "" : imei)
                .appendQueryParameter("referer", referer)
                .build().toString();
        L.e("tag", "游戏地址：" + url);
        // The bridge is added before loadUrl, so it is present when the page's scripts run.
        webView.addJavascriptInterface(new JSUtils(activity, webView, url), "JSUtils");
        webView.loadUrl(url);
        BaiduDataUtils.onBaiduSdkLogin();
        welcome.setVisibility(View.GONE);
    }
}

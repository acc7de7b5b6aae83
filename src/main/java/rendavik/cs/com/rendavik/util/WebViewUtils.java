/*
 * Configures the game WebView and decides where each navigated URL goes: pay pages open in
 * WebViewActivity, http and https load in place, and any other scheme goes to the system as a view
 * intent. getIntance lazily creates one shared instance.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import rendavik.cs.com.rendavik.app.WebViewActivity;
import rendavik.cs.com.rendavik.common.Constants;

/**
 * 游戏WebView设置
 */
public class WebViewUtils {
    private static WebViewUtils instance;

    public static WebViewUtils getIntance() {
        if (instance == null) {
            instance = new WebViewUtils();
        }
        return instance;
    }

    public void webviewSetting(WebView webView, final Activity activity) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Lets page audio and video start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("tag", "游戏url:" + url);
                // Checked before the http test, because a pay page URL that starts with http would
                // otherwise stay in this WebView.
                if (url.startsWith(Constants.PAY_PAGE_URL)) {
                    //支付页面
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    return true;
                }
                // This also matches https; returning false lets the WebView load the page itself.
                if (url.startsWith("http")) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    L.e("tag", "无法打开：" + url);
                }
                return true;
            }
        });
    }
}

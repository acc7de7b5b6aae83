package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信官方H5支付：带Referer打开mweb_url，weixin://交给微信
 */
public class WXWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The first load and every overridden navigation share this one header map, so the Referer
        // stays the same for the whole session.
        final Map<String, String> headers = new HashMap<>();
        headers.put("Referer", getIntent().getStringExtra("referer"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never follows a link on its own: app
                // links become an intent and all others are reloaded here with the headers.
                if (url.startsWith("weixin://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(WXWebViewActivity.this, "请安装微信", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                view.loadUrl(url, headers);
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"), headers);
    }
}

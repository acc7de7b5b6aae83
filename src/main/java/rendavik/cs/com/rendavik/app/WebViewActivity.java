/*
 * Shows a full-screen WebView that loads the URL from the intent extra url, with a Pay JavaScript
 * bridge, and hands payment and app links from the page to other apps. onCreate registers a
 * receiver that finishes the activity on one fixed broadcast action, and onDestroy unregisters it,
 * so the two calls must stay paired. When Constants.ISH5PAGESDK is set, an order query through
 * OrderUtils runs on every creation. Payment results arriving through onActivityResult close the
 * activity with a success or cancel toast.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import rendavik.cs.com.rendavik.R;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.OrderUtils;
import rendavik.cs.com.rendavik.util.TTChannelUtils;

public class WebViewActivity extends Activity implements View.OnClickListener {
    private TextView tvCancel;
    private String url;
    private WebView webView;
    private RelativeLayout rlCancel;
    private RelativeLayout rlLayout;
    private ImageView ivBack;
    private Button btn;
    /**
     * Created along with the activity, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private UpBroadCast broad=new UpBroadCast();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar; the flags below also hide the navigation bar in
        // non-sticky immersive mode, where a swipe brings the bars back.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
        		| View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.webview_layout);
        IntentFilter filter=new IntentFilter();
        filter.addAction("www.9377.com.web_respone");
        // Any broadcast with this action closes the activity through UpBroadCast.
        registerReceiver(broad, filter);
        if(Constants.ISH5PAGESDK){
            OrderUtils.payOrderQeury(this, ChannelUtil.loadConfig(this), TTChannelUtils.getChannelId(this));
        }
        rlCancel = findViewById(R.id.rl_cancel);
        tvCancel = findViewById(R.id.tv_cancel);
        rlLayout = findViewById(R.id.rl_layout);
        ivBack=findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCancel.setOnClickListener(this);
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        url = getIntent().getStringExtra("url");
        L.e("tag", "获取加载url:" + url);
        // Settings are applied before the first load, so JavaScript and DOM storage are already on
        // when the page starts.
        webviewSetting();
        webView.loadUrl(url);
        // The bridge is visible to page script under the name Pay.
        webView.addJavascriptInterface(new CSPay(this, webView), "Pay");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.e("tag", "webviewUrl:" + url);
                if(url.contains("last_server.php")){
                }
                // Reaching the QR payment page shows the cancel bar, whose tv_cancel click
                // finishes the activity.
                if(url.contains("https://myun.tenpay.com/mqq/pay/qrcode.html?")){
                    rlCancel.setVisibility(View.VISIBLE);
                }
                // Payment and QQ schemes go to the system; if no app takes them, rlLayout is shown
                // instead. Returning true keeps the WebView from loading the scheme itself. The qq
                // prefix matches any scheme that begins with those letters.
                if (url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("qq") || url.startsWith("mqqapi:")) {
                    Log.e("tag", "处理url:" + url);
                    try {
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        rlLayout.setVisibility(View.VISIBLE);
                    }
                    return true;
                } else if (url.startsWith("weixin://wap/pay?")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (url.startsWith("weixin://")) {
                            Log.e("xxx", "not found Weixin");
                            Toast.makeText(WebViewActivity.this, "not found Weixin", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Cancelling stops every load that has a certificate error instead of going on.
                handler.cancel();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


    }

    public void webviewSetting() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);// 启用缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setMediaPlaybackRequiresUserGesture needs API 17, hence the check; false lets audio and
        // video start without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 解决非手势相应播放视频
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only tv_cancel uses this listener; iv_back has its own listener that also finishes.
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("tag", "微信支付回调dd");
        // A null result intent leaves the activity open and skips the super call below.
        if (data == null) {
            return;
        }
        String str = data.getStringExtra("resultCode");
        // Anything but a case-insensitive success, including a missing resultCode, is reported as
        // cancelled; both paths finish the activity.
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")) {
            // 支付结果成功，显示支付成功的界面
            Log.e("tag", "Webactivity回调支付成功");
            Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_LONG).show();
            finish();
        } else {
            Toast.makeText(WebViewActivity.this, "支付取消", Toast.LENGTH_LONG).show();
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    class UpBroadCast extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("www.9377.com.web_respone")){
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; without it the receiver stays registered after
        // the activity is destroyed.
        unregisterReceiver(broad);
    }
}

/*
 * Answers the web page's file inputs with an image picked from the system gallery.
 * onShowFileChooser keeps the page's callback and starts a pick with request code 10001. The
 * activity must pass that result to uploadImgFromSysPhotos, which hands back the chosen URI, or
 * null on cancel, and then drops the callback.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页选择图片上传
 */
public class WebViewUpload extends WebChromeClient {
    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public WebViewUpload(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        filePathCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 10001);
        // Returning true tells the WebView that this client will answer the callback.
        return true;
    }

    public void uploadImgFromSysPhotos(int resultCode, Intent intent) {
        if (filePathCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null) {
            result = new Uri[]{intent.getData()};
        }
        filePathCallback.onReceiveValue(result);
        filePathCallback = null;
    }
}

/*
 * Long-press listener that saves the image under the finger. It checks the WebView hit-test type,
 * downloads the image URL on a new thread into the app's external Pictures folder, and shows the
 * result as a toast on the UI thread.
 */
package rendavik.cs.com.rendavik.impl;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 长按游戏中的图片保存到本地
 */
public class ImageDowload implements View.OnLongClickListener {
    private final Activity activity;
    private final WebView webView;

    public ImageDowload(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View v) {
        WebView.HitTestResult result = webView.getHitTestResult();
        // Only plain images and images inside links qualify; returning false for anything else
        // leaves the long press unconsumed, so other handling can still run.
        if (result == null || (result.getType() != WebView.HitTestResult.IMAGE_TYPE
                && result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
            return false;
        }
        // The URL is read on the UI thread before the worker starts.
        final String imageUrl = result.getExtra();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // The name is img_ plus the current epoch milliseconds and a .png suffix, and
                    // the bytes are written exactly as received, without re-encoding.
                    File file = new File(dir, "img_" + System.currentTimeMillis() + ".png");
                    InputStream in = new URL(imageUrl).openStream();
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buf = new byte[4096];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                    in.close();
                    message = "图片已保存到" + file.getAbsolutePath();
                } catch (Exception e) {
                    // Any exception while opening, reading or writing leads to this single failure
                    // message.
                    message = "图片保存失败";
                }
                final String toast = message;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
        // Returns true as soon as the download is scheduled, before the save finishes, which
        // consumes the long press.
        return true;
    }
}

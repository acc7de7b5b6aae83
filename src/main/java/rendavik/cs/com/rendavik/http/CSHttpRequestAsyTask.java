/*
 * Sends a form-encoded POST on a new thread for each call, then posts the outcome to the main
 * looper, where exactly one callback method runs. Any exception while building, sending or reading
 * the request, including a non-200 status, is logged and becomes onCancel; a 200 reply becomes
 * onResponse with the UTF-8 body.
 */
package rendavik.cs.com.rendavik.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单POST：在子线程请求，结果回到主线程。
 */
public class CSHttpRequestAsyTask {

    /**
     * The handler is static and bound to the main looper, so callbacks land on the UI thread
     * whatever thread called doPost.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CSHttpRequestAsyTask newInstance() {
        return new CSHttpRequestAsyTask();
    }

    public void doPost(final String url, final Map<String, String> params, final CSMasterHttpCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = post(url, params);
                } catch (Exception e) {
                    Log.e("tag", "请求失败：" + url + " " + e);
                }
                // post never returns null, so null here means it threw; an empty 200 body still
                // arrives as an empty string through onResponse.
                final String response = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            callBack.onCancel();
                        } else {
                            callBack.onResponse(response);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // An & comes before every pair except the first, and a null value becomes empty, so
            // {a=1, b=x y, c=null} gives a=1&b=x+y&c= in the map's iteration order.
            if (body.length() > 0) {
                body.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            body.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=').append(URLEncoder.encode(value, "utf-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // If the server does not connect or send data for ten seconds, the request ends in
        // onCancel.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.toString().getBytes("utf-8"));
        out.close();
        // Any status other than 200, even another 2xx, is thrown without reading the body and so
        // reaches onCancel.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("http " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            bytes.write(buf, 0, len);
        }
        in.close();
        conn.disconnect();
        return bytes.toString("utf-8");
    }
}

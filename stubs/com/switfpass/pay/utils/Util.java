package com.switfpass.pay.utils;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the SwiftPass pay SDK's HTTP helper: a real POST of the XML entity. The system property
 * "swiftpass.gateway", when set, replaces the fixed gateway address (a run or test points it at 127.0.0.1).
 */
public class Util {

    public static byte[] httpPost(String url, String entity) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("swiftpass.gateway", url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(entity.getBytes("utf-8"));
            out.close();
            InputStream in = conn.getInputStream();
            byte[] answer = in.readAllBytes();
            in.close();
            return answer;
        } catch (Exception e) {
            Log.e("swiftpass", "httpPost failed: " + e);
            return null;
        }
    }
}

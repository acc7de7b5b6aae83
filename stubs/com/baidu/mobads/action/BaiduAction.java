package com.baidu.mobads.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad stand-in for Baidu's action SDK (not on any registry reached here): logs each call and keeps it in calls.
 */
public class BaiduAction {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        Log.i("BaiduAction", call);
        calls.add(call);
    }

    public static void init(Context context, long appId, String secretKey) {
        keep("init " + appId + " " + secretKey);
    }

    public static void setPrintLog(boolean print) {
        keep("setPrintLog " + print);
    }

    public static void enableClip(boolean enable) {
        keep("enableClip " + enable);
    }

    public static void setPrivacyStatus(int status) {
        keep("setPrivacyStatus " + status);
    }

    public static void setOaid(String oaid) {
        keep("setOaid " + oaid);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        keep("onRequestPermissionsResult " + requestCode);
    }

    public static void logAction(String type) {
        keep("logAction " + type);
    }

    public static void logAction(String type, JSONObject params) {
        keep("logAction " + type + " " + params);
    }
}

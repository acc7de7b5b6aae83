package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad stand-in for ByteDance's AppLog (not on any registry reached here): logs each call and keeps it in calls.
 */
public class AppLog {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        Log.i("AppLog", call);
        calls.add(call);
    }

    public static void init(Context context, String appId, String channel) {
        keep("init " + appId + " " + channel);
    }

    public static void onResume(Context context) {
        keep("onResume");
    }

    public static void onPause(Context context) {
        keep("onPause");
    }

    public static void setUserUniqueID(String id) {
        keep("setUserUniqueID " + id);
    }

    public static void onEventV3(String event, JSONObject params) {
        keep(event + " " + params);
    }
}

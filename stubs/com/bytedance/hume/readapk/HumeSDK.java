package com.bytedance.hume.readapk;

import android.content.Context;

/**
 * Ad stand-in for ByteDance's Hume channel reader (not on any registry reached here): it gives no channel,
 * so the app reads the channel from its own APK.
 */
public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}

package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Device stand-in for the MSA OAID SDK (not on any registry reached here): this device does not support
 * OAID, so it answers "not supported" with no id, as the SDK does on such a device.
 */
public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public interface IIdentifierListener {
        void OnSupport(boolean isSupport, String oaid);
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}

/*
 * Static readers for device and app identifiers. getIMEI, getSerialNumber and getMac return an
 * empty string on any exception, and getIMEI, getAndroidId and getMac also turn null into an empty
 * string.
 */
package rendavik.cs.com.rendavik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息，没有权限时返回空字符串
 */
public class DevicesUtil {

    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId throws SecurityException without phone-state permission, and newer
            // Android versions refuse it to ordinary apps, so an empty string is often returned.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackgeName(Context context) {
        return context.getPackageName();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }

    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        try {
            // Build.getSerial throws SecurityException without permission, and that becomes an
            // empty string.
            return Build.getSerial();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Since Android 6 getMacAddress returns a fixed placeholder instead of the real
            // address, so this value may not tell devices apart.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}

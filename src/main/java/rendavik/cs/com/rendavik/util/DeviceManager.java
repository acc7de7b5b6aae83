/*
 * Lazily created singleton that reads device details (IMEI, carrier name, screen resolution) and
 * formats the current time. The telephony and resolution methods return "" when the service or
 * metrics are unavailable.
 */
package rendavik.cs.com.rendavik.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class DeviceManager {

    private static DeviceManager deviceManager;

    /**
     * The null check is repeated inside the class lock so two threads racing on first use still
     * create only one instance.
     */
    public static DeviceManager getInstance(){
        if(deviceManager==null){
            synchronized (DeviceManager.class){
                if(deviceManager==null){
                    deviceManager=new DeviceManager();
                }
            }
        }
        return deviceManager;
    }

    /**
     * 获取手机imei
     */
    public String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getDeviceId() : "";
    }


    /**
     * 获取当前时间
     */
    @SuppressLint("SimpleDateFormat")
    public  String getTime() {
        // Produces eight date digits, a space, then 24-hour time such as "14:05:09", using the
        // default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 获取运营商的信息
     */
    public  String getOperators(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null ? tm.getNetworkOperatorName() : "";
    }

    /**
     * 获取手机分辨率
     */
    public  String getResolution(Context context) {
        DisplayMetrics md = context.getResources().getDisplayMetrics();
        // Width comes first, in pixels for the current orientation, e.g. "1080*2340".
        return md != null ? md.widthPixels + "*" + md.heightPixels : "";
    }
}

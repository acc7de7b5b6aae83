/*
 * Returns a random UUID stored under device_uuid through SharedPreferenceUtil, created and saved
 * on first use, so it stays the same until app data is cleared.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一id，生成后保存在本地
 */
public class DeviceUuidUtil {
    private final Context context;

    private DeviceUuidUtil(Context context) {
        this.context = context;
    }

    public static DeviceUuidUtil getInstance(Context context) {
        return new DeviceUuidUtil(context);
    }

    public String getDeviceUuid() {
        String uuid = String.valueOf(SharedPreferenceUtil.getPreference(context, "device_uuid", ""));
        // The default is an empty string, so an empty value means no id yet and a new one is saved
        // before returning.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferenceUtil.savePreference(context, "device_uuid", uuid);
        }
        return uuid;
    }
}

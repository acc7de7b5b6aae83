package cs.wexin.sdk;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Sign-in stand-in (cs.wexin.sdk): the QQ and WeChat app ids, read from the app's h5game.properties
 * (qq_appid, wx_appid).
 */
public class ConfigUtils {
    private final Properties properties = new Properties();

    public static ConfigUtils loadProConfig(Context context) {
        ConfigUtils config = new ConfigUtils();
        try {
            InputStream in = context.getAssets().open("h5game.properties");
            config.properties.load(in);
            in.close();
        } catch (Exception e) {
            //没有配置文件时为空
        }
        return config;
    }

    public String getQQAppId() {
        return properties.getProperty("qq_appid", "");
    }

    public String getWXAppId() {
        return properties.getProperty("wx_appid", "");
    }
}

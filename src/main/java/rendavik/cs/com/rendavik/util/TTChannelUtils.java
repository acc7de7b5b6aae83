/*
 * Resolves the install channel and the game id. The channel comes from HumeSDK when the Toutiao
 * config allows it, otherwise from a marker entry inside the installed APK, and falls back to
 * "test". The game id is read from manifest meta-data.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TTChannelUtils {

    /**
     * 获取渠道号
     * 优先级
     * 1:头条配置开启时优先取头条提供的渠道号  若头条渠道号为空则从安装包里面获取
     * 2.从安装包里面获取  若没有则为test
     */
    public static String getChannelId(Context context){


        // If the config's string form contains "null" or "false" anywhere, HumeSDK is skipped and
        // the APK entry is used instead.
        if(ToutiaoSDKUtils.getConfigInfo(context).toString().contains("null")||ToutiaoSDKUtils.getConfigInfo(context).toString().contains("false")){
            return readChannelId(context);
        }
        Log.e("tag","调用头条channelId:"+HumeSDK.getChannel(context));
        //首先从头条获取  若头条为空再从安装包里面取
        if(TextUtils.isEmpty(HumeSDK.getChannel(context))){
            return readChannelId(context);
        }
        return HumeSDK.getChannel(context);
    }
    /**
     * 从安装包中以 META-INF/mtchannel 开头的文件名读取渠道号,
     * 取第一个 "_" 之后的全部内容
     */

    public static String  readChannelId(Context context){
        // sourceDir is the path of the installed base APK, opened here as a zip archive.
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        Enumeration<? extends ZipEntry> entries;
        String name = null;
        try {
            zipFile = new ZipFile(sourceDir);
            entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String tName = zipEntry.getName();
                // Takes the first matching entry in archive order and stops scanning.
                if (tName.startsWith("META-INF/mtchannel")) {
                    name = tName;
                    break;
                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channel = "test";
        if (name != null) {
            String[] split = name.split("_");
            if (split != null && split.length >= 2) {
                // Keeps everything after the first underscore: "META-INF/mtchannel_abc_1" gives
                // "abc_1". A name with no underscore, or "META-INF/mtchannel_" (whose split drops
                // the trailing empty part), keeps "test".
                channel = name.substring(split[0].length() + 1);
                Log.e("nel","渠道："+channel);
                return channel;
            }
        }

        return channel;
    }

    /**
     * 从Manifest的meta-data中读取gameId
     */
    public static String getAppgameAppId(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        } catch (Exception e) {

        }
        // Returns "-1" when the package info cannot be loaded.
        if (appInfo == null) {
            return "-1";
        }
        Log.e("tag", "获取Manifest中的gameId==" + appInfo.metaData.getInt("YD_APPGAME_APPID"));
        // Bundle.getInt returns 0 when the key is absent or not an integer, so a missing
        // YD_APPGAME_APPID gives "0".
        return String.valueOf(appInfo.metaData.getInt("YD_APPGAME_APPID"));
    }
}

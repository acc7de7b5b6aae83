/*
 * Runs once per process before any activity starts. It installs CrashHandler first, then starts X5
 * WebView setup through QbSdk with a callback that only logs whether the view core loaded. Last,
 * it initialises BaiduDataUtils with the channel id from TTChannelUtils.
 */
package rendavik.cs.com.rendavik;

import android.app.Application;
import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

import rendavik.cs.com.rendavik.log.CrashHandler;
import rendavik.cs.com.rendavik.util.BaiduDataUtils;
import rendavik.cs.com.rendavik.util.TTChannelUtils;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //日志记录
        CrashHandler.getInstance().init(this);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean b) {
                Log.e("tag", " onViewInitFinished is " + b);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };

        //初始化X5
        QbSdk.initX5Environment(getApplicationContext(), cb);
        //百度调用
        BaiduDataUtils.initBaiduSdk(this, TTChannelUtils.getChannelId(this));
    }
}

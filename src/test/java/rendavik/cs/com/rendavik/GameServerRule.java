package rendavik.cs.com.rendavik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;

import gameserver.GameServer;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.OrderUtils;

import java.util.function.BooleanSupplier;

/** Starts the game-server stand-in for a test and points the app's addresses at it. */
public class GameServerRule extends ExternalResource {
    public GameServer server;

    /**
     * Constants, OrderUtils and the recorded SDK calls are static and outlive a test, so each test
     * starts from these values.
     */
    @Override
    protected void before() throws Exception {
        server = new GameServer();
        Constants.GAME_URL = server.url("/game");
        Constants.PAY_PAGE_URL = server.url("/paypage");
        Constants.ACTIVE_URL = server.url("/active");
        Constants.ALIPAYURL = server.url("/pay");
        Constants.SDK_ORDER_REPORT = server.url("/order");
        System.setProperty("swiftpass.gateway", server.url("/gateway"));
        Constants.ISH5PAGESDK = true;
        Constants.LOGIN_TYPE = 0;
        SettingsShadow.settings = null;
        OrderUtils.mainThreadHandler = null;
        // The private counter goes back to 0 so the periodic order check counts its six queries
        // from the start.
        ReflectionHelpers.setStaticField(OrderUtils.class, "mCheckOrderCountTag", 0);
        BaiduAction.calls.clear();
        AppLog.calls.clear();
    }

    @Override
    protected void after() {
        server.stop();
        stopX5Downloader();
    }

    /**
     * The X5 SDK's download thread outlives a test and commits its settings while it holds its config lock.
     * Robolectric's reset between tests drops the disk write that such a commit waits for, and the next app
     * start then waits for that lock for ever. So the thread finishes its work and stops while the test's
     * loopers still run.
     */
    private static void stopX5Downloader() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "TbsHandlerThread".equals(thread.getName())) {
                ((HandlerThread) thread).quitSafely();
                try {
                    // Waits at most 5 seconds; a thread still running after that is left as it is.
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** The app's start with the phone-state permission given and wifi up: MainActivity with the game loaded. */
    public static MainActivity startGame() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The broadcast and the idle let the activity's network handling run, so the game page is
        // loaded before the activity is returned.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Network of the given type up, or down for -1. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // -1 gives no active network at all (null), which the app reads as offline.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The system WebView that the X5 WebView with this id stands on. */
    public static android.webkit.WebView webView(Activity activity, int id) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) activity.findViewById(id)).getView();
    }

    /** Runs the main looper until the condition holds (background HTTP answers land there). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second wall-clock limit. Background threads keep working during the 10 ms sleeps
        // between idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // When the condition already holds, this single idle is all that runs; waitFor(() -> true)
        // relies on this to drain the main looper once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

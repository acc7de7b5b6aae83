package rendavik.cs.com.rendavik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;

import gameserver.GameServer;
import org.junit.rules.ExternalResource;
import rendavik.cs.com.rendavik.common.Constants;

import java.util.function.BooleanSupplier;

/** Starts the game-server stand-in for a test and points the app's addresses at it. */
public class GameServerRule extends ExternalResource {
    public GameServer server;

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
        BaiduAction.calls.clear();
        AppLog.calls.clear();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (background HTTP answers land there). */
    public static void waitFor(BooleanSupplier condition) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}

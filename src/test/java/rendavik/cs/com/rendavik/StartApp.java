package rendavik.cs.com.rendavik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.smtt.sdk.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): runs the app as the manifest declares it, in Robolectric, against the game-server
 * stand-in, and prints what the screen holds. It plays the host's part only: the phone-state permission,
 * wifi up and the connectivity broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public GameServerRule rule = new GameServerRule();

    @Test
    public void run() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameServerRule.waitFor(() -> rule.server.last("/active") != null);

        WebView webView = activity.findViewById(R.id.webview);
        android.webkit.WebView view = (android.webkit.WebView) webView.getView();
        System.out.println("== H5 game shell started ==");
        System.out.println("application: " + app.getClass().getName() + ", activity: " + activity.getClass().getName());
        System.out.println("game page loaded: " + webView.getUrl());
        System.out.println("JS bridge JSUtils: " + shadowOf(view).getJavascriptInterface("JSUtils"));
        System.out.println("activation sent to the game server: " + rule.server.last("/active"));
        System.out.println("welcome image visible: " + activity.findViewById(R.id.iv_welcome).isShown());
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }
}

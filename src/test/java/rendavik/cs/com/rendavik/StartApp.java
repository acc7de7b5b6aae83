package rendavik.cs.com.rendavik;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        MainActivity activity = GameServerRule.startGame();
        // The activation request is sent asynchronously, so the test waits for /active before
        // printing.
        GameServerRule.waitFor(() -> rule.server.last("/active") != null);
        android.webkit.WebView view = GameServerRule.webView(activity, R.id.webview);
        System.out.println("== H5 game shell started ==");
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                + ", activity: " + activity.getClass().getName());
        System.out.println("game page loaded: " + view.getUrl());
        // Prints null if the page was not given a JSONUtils bridge under that name.
        System.out.println("JS bridge JSUtils: " + shadowOf(view).getJavascriptInterface("JSUtils"));
        System.out.println("activation sent to the game server: " + rule.server.last("/active"));
        // isShown also needs every parent visible, not just the image itself.
        System.out.println("welcome image visible: " + activity.findViewById(R.id.iv_welcome).isShown());
        System.out.println("last toast: " + ShadowToast.getTextOfLatestToast());
    }
}

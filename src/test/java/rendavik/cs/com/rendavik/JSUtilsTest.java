/*
 * Robolectric tests that call the JSUtils bridge, which the game WebView exposes to page script,
 * and check what each call leads to: entries in AppLog.calls and BaiduAction.calls, stored
 * preferences, the URL the WebView loads, started intents, download requests, log lines and
 * toasts. GameServerRule resets shared statics and points the app's addresses at its local server,
 * and each test then starts MainActivity with the game loaded.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;

import cs.wexin.sdk.LoginSdk;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rendavik.cs.com.rendavik.app.JSUtils;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class JSUtilsTest {
    @Rule
    public GameServerRule rule = new GameServerRule();
    private MainActivity activity;
    private WebView view;
    private JSUtils js;

    @Before
    public void startGame() {
        activity = GameServerRule.startGame();
        view = GameServerRule.webView(activity, R.id.webview);
        // The bridge is looked up by the name it was added under, "JSUtils".
        js = (JSUtils) shadowOf(view).getJavascriptInterface("JSUtils");
        // Cleared after start-up so that each test sees only the calls it causes.
        BaiduAction.calls.clear();
        AppLog.calls.clear();
    }

    /**
     * Makes the package manager resolve a view intent for exactly this URI, so code that checks
     * for a handler finds "some.app"; any other URI still resolves to nothing.
     */
    private void canOpen(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "some.app";
        info.activityInfo.name = "some.app.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void registerReachesToutiaoAndBaidu() {
        js.todayCollectRegister();
        assertEquals("[register {\"method\":\"mobile\",\"is_success\":true}]", AppLog.calls.toString());
        assertEquals("[logAction REGISTER]", BaiduAction.calls.toString());
    }

    @Test
    public void roleEventsReachBaidu() {
        // The enter_role event, an empty string and text that isn't JSON log nothing; create_role
        // and level_role map to CREATE_ROLE and UPGRADE.
        js.submitUserInfo("{\"event\":\"enter_role\"}");
        js.submitUserInfo("");
        js.submitUserInfo("not json");
        js.submitUserInfo("{\"event\":\"create_role\"}");
        js.submitUserInfo("{\"event\":\"level_role\"}");
        assertEquals("[logAction CREATE_ROLE, logAction UPGRADE]", BaiduAction.calls.toString());
    }

    @Test
    public void playerNameIsSavedAndSetAsUserId() {
        // Both methods write the name under "tt_username", so the later call wins, and each passes
        // the name to setUserUniqueID.
        js.CollectUserRoleInfo("hero");
        assertEquals("hero", SharedPreferenceUtil.getPreference(activity, "tt_username", ""));
        js.todayCollectUserName("hero2");
        assertEquals("hero2", SharedPreferenceUtil.getPreference(activity, "tt_username", ""));
        assertEquals("[setUserUniqueID hero, setUserUniqueID hero2]", AppLog.calls.toString());
    }

    @Test
    public void qqLoginLoadsLoginPageAndSwitchAccountLogsOut() {
        String gameUrl = view.getUrl();
        js.QQLogin();
        // Login finishes through the main looper, so waitFor idles it until the login page loads.
        GameServerRule.waitFor(() -> view.getUrl().contains("qq.php"));
        Uri url = Uri.parse(view.getUrl());
        assertEquals(LoginSdk.qqUser.getAccess_token(), url.getQueryParameter("access_token"));
        assertEquals("1101234567", url.getQueryParameter("appid"));
        assertEquals(gameUrl, url.getQueryParameter("_9377_forward"));
        // QQ login sets LOGIN_TYPE to 1; the rule resets it to 0 for each test.
        assertEquals(1, Constants.LOGIN_TYPE);

        js.switchAccount();
        assertNull(LoginSdk.qqUser);

        view.loadUrl("about:blank");
        // cancelNext makes the next QQ login cancel. waitFor(() -> true) idles the looper once,
        // and the page staying blank shows that a cancelled login loads nothing.
        LoginSdk.cancelNext = true;
        js.QQLogin();
        GameServerRule.waitFor(() -> true);
        assertEquals("about:blank", view.getUrl());
    }

    @Test
    public void wxLoginLoadsLoginPage() {
        js.WXLogin();
        GameServerRule.waitFor(() -> view.getUrl().contains("wx_login.php"));
        Uri url = Uri.parse(view.getUrl());
        assertNotNull(url.getQueryParameter("access_token"));
        assertTrue(url.getQueryParameter("openid").startsWith("o"));
        assertEquals("wx0123456789abcdef", url.getQueryParameter("appid"));
    }

    @Test
    public void androidInfoKeepsItsUuid() throws Exception {
        // Besides the listed keys, the uuid must come out equal from two calls.
        JSONObject info = new JSONObject(js.getAndroidInfo());
        for (String key : new String[]{"IMEI", "macAdress", "brand", "model", "os"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals(info.getString("uuid"), new JSONObject(js.getAndroidInfo()).getString("uuid"));
    }

    @Test
    public void jumpBrowserOpensAppOrDownloadsApk() {
        // A scheme with a handler is opened directly. One without a handler (othergame) makes
        // DownloadManager fetch the APK URL instead.
        canOpen("mygame://open");
        js.jumpBrowser("mygame://open", "http://127.0.0.1/game.apk");
        assertEquals("mygame://open", shadowOf(activity).getNextStartedActivity().getDataString());

        js.jumpBrowser("othergame://open", "http://127.0.0.1/other.apk");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse("http://127.0.0.1/other.apk"), shadowOf(shadowOf(dm).getRequest(0)).getUri());

        // Given only a URL, jumpBrowser starts the browser through a view intent in the browsable
        // category.
        js.jumpBrowser("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // With activity checks on, starting an intent that nothing resolves fails, so the
        // unhandled scheme starts nothing.
        shadowOf(activity.getApplication()).checkActivities(true);
        js.jumpBrowser("nohandler://page");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jumpQQOpensChatOrToasts() {
        // No app handles the QQ chat URI at first, so a toast is shown. Once that exact URI
        // resolves, the chat is started with uin 12345.
        shadowOf(activity.getApplication()).checkActivities(true);
        js.jumpQQ("12345");
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        canOpen("mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1");
        js.jumpQQ("12345");
        assertEquals("12345", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("uin"));
    }

    @Test
    public void jumpQQGroupNeedsGameIdAndSurvivesUnreachableServer() {
        js.jumpQQGroup("1");
        // Waits until a line with exactly that text is logged under "tag", which shows that the
        // group request ended without crashing the test.
        GameServerRule.waitFor(() -> !ShadowLog.getLogsForTag("tag").isEmpty()
                && ShadowLog.getLogsForTag("tag").stream().anyMatch(log -> "请求中断".equals(log.msg)));
        // An empty settings text has no game id, so the call shows a toast.
        SettingsShadow.settings = "";
        js.jumpQQGroup("1");
        assertEquals("尚未初始化", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests for app start and MainActivity. They cover the crash handler and BaiduAction
 * setup in MyApplication, the game id check, the phone-state prompt and activation request, notch
 * spacing, the response to network broadcasts, both back-key modes, routing of activity results,
 * saving an image on long press, the start-up order check and forwarding of pause and resume.
 * Assigning SettingsShadow.settings swaps in the configuration text the app reads, and
 * GameServerRule resets it to null before each test. Requests the app sends are read back from
 * rule.server.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;

import cs.wexin.sdk.LoginSdk;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public GameServerRule rule = new GameServerRule();

    @Test
    public void appStartInstallsCrashLogAndBaidu() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Feeds an exception straight to the default handler installed at start-up, which must
        // write its class and message to crash.log in the app's files directory.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "utf-8");
        assertTrue(log.contains("IllegalStateException: boom"));

        // With the default settings, onCreate initialises BaiduAction with app id 12345.
        app.onCreate();
        assertTrue(BaiduAction.calls.contains("init 12345 sample_baidu_secret"));
        BaiduAction.calls.clear();
        // None of the next three settings may lead to an init: app id "abc", no app id at all, and
        // the switch set to false.
        SettingsShadow.settings = "game_id=1\nbaidu_appid=abc\nbaidu_is_switch=true\n";
        app.onCreate();
        SettingsShadow.settings = "game_id=1\nbaidu_is_switch=true\n";
        app.onCreate();
        SettingsShadow.settings = "game_id=1\nbaidu_appid=12345\nbaidu_is_switch=false\n";
        app.onCreate();
        assertTrue(BaiduAction.calls.isEmpty());
    }

    @Test
    public void noGameIdStops() {
        // With settings that lack game_id, setup still completes but a toast is shown. The
        // controller is then taken through pause, stop and destroy.
        SettingsShadow.settings = "baidu_is_switch=false\n";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("游戏id不能为空,请在配置中填写", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void phoneStatePromptThenActivationWithStableId() {
        // The first answer yields an id starting with "9377-". After the server's request list is
        // cleared, a second full start sends the same id, so the id holds across activity starts.
        String first = answerPhoneStatePrompt();
        assertTrue(first.startsWith("9377-"));
        rule.server.requests.clear();
        assertEquals(first, answerPhoneStatePrompt());
    }

    private String answerPhoneStatePrompt() {
        // Denied first so that the activity has to ask for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Answers request code 1 with a grant; the test then expects the last permission request
        // to carry code 0.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Activation is sent off the main thread, so waitFor polls the server's last /active
        // request.
        GameServerRule.waitFor(() -> rule.server.last("/active") != null);
        Map<String, String> active = rule.server.last("/active");
        assertEquals("1001", active.get("game"));
        assertEquals("test", active.get("referer"));
        // The oaid field must be present and empty.
        assertEquals("", active.get("oaid"));
        return active.get("imei");
    }

    @Test
    public void grantedPhoneStateSendsActivationDirectly() {
        // With the permission already granted, setup sends activation without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        GameServerRule.waitFor(() -> rule.server.last("/active") != null);
        assertEquals("1001", rule.server.last("/active").get("game"));
    }

    @Test
    public void notchSpacerIsSized() {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // A cutout with a top inset of 88 pixels must show the tv_fit spacer with height 88.
        display.setDisplayCutout(new DisplayCutout(Insets.of(0, 88, 0, 0), null, null, null, null));
        MainActivity activity = GameServerRule.startGame();
        View fit = activity.findViewById(R.id.tv_fit);
        assertEquals(View.VISIBLE, fit.getVisibility());
        assertEquals(88, fit.getLayoutParams().height);
    }

    @Test
    public void networkStartsLoginOnceAndWarnsWhenDown() {
        MainActivity activity = GameServerRule.startGame();
        WebView view = GameServerRule.webView(activity, R.id.webview);
        // The game URL gets game=1001, an empty imei and referer=test. The bridge must be
        // registered and the welcome image hidden.
        assertEquals(rule.server.url("/game?game=1001&imei=&referer=test"), view.getUrl());
        assertTrue(shadowOf(view).getJavascriptInterface("JSUtils") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_welcome).getVisibility());

        // Blanking the page and then sending a mobile-network broadcast checks that the game is
        // not loaded a second time while the network stays up.
        view.loadUrl("about:blank");
        GameServerRule.setNetwork(ConnectivityManager.TYPE_MOBILE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameServerRule.waitFor(() -> true);
        assertEquals("about:blank", view.getUrl());

        // -1 sets no active network, so the next broadcast must show the network warning toast.
        GameServerRule.setNetwork(-1);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        GameServerRule.waitFor(() -> true);
        assertEquals("当前网络不可用，请重新连接网络!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyInH5PageModeNeedsTwoPresses() {
        MainActivity activity = GameServerRule.startGame();
        // The rule leaves ISH5PAGESDK true: the first back press shows a toast and keeps the
        // activity, and the second finishes it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyInGamePageModeAsksToExit() {
        // With ISH5PAGESDK false, back opens a dialog. Its positive button finishes the activity
        // through the looper, so waitFor polls isFinishing.
        Constants.ISH5PAGESDK = false;
        MainActivity activity = GameServerRule.startGame();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameServerRule.waitFor(activity::isFinishing);
    }

    @Test
    public void activityResultsReachFileChooserPayAndLogin() {
        MainActivity activity = GameServerRule.startGame();
        WebView view = GameServerRule.webView(activity, R.id.webview);
        // One slot per chooser round. A null answer is stored as an empty array so that it differs
        // from a round that never got an answer.
        final Uri[][] chosen = new Uri[2][];
        for (int i = 0; i < 2; i++) {
            final int n = i;
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    chosen[n] = value == null ? new Uri[0] : value;
                }
            }, null);
            Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            Uri image = Uri.parse("content://media/images/7");
            // Round 0 returns RESULT_OK and gets the image; round 1 returns RESULT_CANCELED with
            // the same data and must get nothing.
            shadowOf(activity).receiveResult(pick, i == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(image));
        }
        assertEquals("content://media/images/7", chosen[0][0].toString());
        assertEquals(0, chosen[1].length);
        // The pick result with code 10001 also reaches LoginSdk.
        assertEquals(10001, LoginSdk.lastRequestCode);

        // Request code 7 with resultCode "success" shows a toast, and code 11101 is passed on to
        // LoginSdk.
        shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, new Intent().putExtra("resultCode", "success"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).callOnActivityResult(11101, Activity.RESULT_OK, new Intent());
        assertEquals(11101, LoginSdk.lastRequestCode);
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        MainActivity activity = GameServerRule.startGame();
        WebView view = GameServerRule.webView(activity, R.id.webview);
        File image = File.createTempFile("game", ".png");
        // A four-byte file, so the saved copy's length can be checked.
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // A hit on a text field must leave the long press unhandled and show no toast.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, null));
        assertFalse(shadowOf(view).getOnLongClickListener().onLongClick(view));
        assertNull(ShadowToast.getLatestToast());

        // A hit on an image at a file URI is handled. The copy is saved under the external
        // Pictures folder in the background, and a toast names its path.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image.toURI().toString()));
        assertTrue(shadowOf(view).getOnLongClickListener().onLongClick(view));
        GameServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals("图片已保存到" + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertEquals(4, saved[0].length());
    }

    @Test
    public void startUpOrderCheckRunsForStoredPlayer() {
        // A player name stored before start makes start-up query orders with that name as
        // login_account.
        SharedPreferenceUtil.savePreference(RuntimeEnvironment.getApplication(), "tt_username", "player1");
        GameServerRule.startGame();
        GameServerRule.waitFor(() -> rule.server.last("/order") != null);
        assertEquals("player1", rule.server.last("/order").get("login_account"));
    }

    @Test
    public void pauseAndResumeReachWebViewAndToutiao() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView view = GameServerRule.webView(controller.get(), R.id.webview);
        // Cleared after setup so that only the pause and resume calls are listed, in order.
        AppLog.calls.clear();
        controller.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(view).wasOnResumeCalled());
        assertEquals("[onPause, onResume]", AppLog.calls.toString());
        assertNotEquals(0, AppLog.calls.size());
    }
}

/*
 * Robolectric tests for the paid-order check and its reports, the BaiduDataUtils and
 * ToutiaoSDKUtils switches, the channel id read from the APK, and the device details from
 * DeviceManager. rule.server keeps every request it gets in requests as a map of its fields, and
 * count tallies them by one field. Each test waits on those counts because the order requests run
 * off the main thread.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.mobads.action.BaiduAction;
import com.bytedance.applog.AppLog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.util.BaiduDataUtils;
import rendavik.cs.com.rendavik.util.DeviceManager;
import rendavik.cs.com.rendavik.util.OrderUtils;
import rendavik.cs.com.rendavik.util.SdkReportOrderUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.TTChannelUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OrdersAndAdsTest {
    @Rule
    public GameServerRule rule = new GameServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Locks the list while streaming so that requests added meanwhile don't disturb the read. For
     * count("act", "report") it returns how many requests carried act=report.
     */
    private long count(String field, String value) {
        synchronized (rule.server.requests) {
            return rule.server.requests.stream().filter(r -> value.equals(r.get(field))).count();
        }
    }

    @Test
    public void paidOrdersAreReportedOnceAndBack() throws Exception {
        SharedPreferenceUtil.savePreference(app, "tt_username", "player1");
        // A stored report list holding "expired", which the run must drop.
        SharedPreferenceUtil.savePreference(app, "sdk_report_orders", "{\"expired\":1}");
        // Two paid orders for player1 and one for player2; only player1 is queried.
        rule.server.addPaidOrder("player1", "o1", "6.5");
        rule.server.addPaidOrder("player1", "o0", "1");
        rule.server.addPaidOrder("player2", "o2", "1");
        ToutiaoSDKUtils.initToutiao(app, "test");
        // o0 counts as already reported. The server still gets a report for both player1 orders,
        // but only o1 reaches AppLog and BaiduAction.
        SdkReportOrderUtil.saveOrderId(app, "o0");
        OrderUtils.initOrderQuery(app, "1001", "test");
        GameServerRule.waitFor(() -> count("act", "report") == 2);

        // The first request is the order query, with act=orders, the stored player, game 1001 and
        // referer test.
        Map<String, String> query = rule.server.requests.get(0);
        assertEquals("orders|player1|1001|test", query.get("act") + "|" + query.get("login_account") + "|"
                + query.get("pay_game_id") + "|" + query.get("referer"));
        // The sign is the MD5 of "9377_android", the timestamp and the key text, written as 32 hex
        // digits; %032x restores the leading zeros that BigInteger drops.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("9377_android" + query.get("timestamp") + "YOUR_ORDER_SIGN_KEY").getBytes("utf-8"));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), query.get("sign"));
        assertEquals(1, count("order_id", "o1"));
        assertEquals(1, count("order_id", "o0"));
        assertEquals("[init 164000 test, purchase {\"content_name\":\"元宝\",\"content_num\":1,\"payment_channel\":\"alipay\","
                + "\"currency\":\"¥\",\"currency_amount\":\"6.5\",\"is_success\":true}]", AppLog.calls.toString());
        // Money "6.5" becomes purchase_money 650, the amount times 100.
        assertEquals("[logAction PURCHASE {\"purchase_money\":650}]", BaiduAction.calls.toString());
        // o1 is now stored and the "expired" entry is gone.
        assertTrue(SdkReportOrderUtil.checkOrderId(app, "o1"));
        assertFalse(SdkReportOrderUtil.checkOrderId(app, "expired"));
    }

    @Test
    public void refusedOrBadAnswerReportsNothing() {
        // With no stored player, one /order request still goes out and nothing is reported.
        OrderUtils.payOrderQeury(app, "1001", "test");
        GameServerRule.waitFor(() -> count("path", "/order") == 1);
        // The second run gets its answer from /active instead of /order. Clearing
        // mainThreadHandler lets a new query start, and again nothing is reported.
        Constants.SDK_ORDER_REPORT = rule.server.url("/active");
        SharedPreferenceUtil.savePreference(app, "tt_username", "player1");
        rule.server.addPaidOrder("player1", "o1", "6");
        OrderUtils.mainThreadHandler = null;
        OrderUtils.payOrderQeury(app, "1001", "test");
        GameServerRule.waitFor(() -> count("path", "/active") == 1);
        assertEquals(0, count("act", "report"));
        assertTrue(BaiduAction.calls.isEmpty());
    }

    @Test
    public void checkRepeatsStopsAndRestarts() {
        SharedPreferenceUtil.savePreference(app, "tt_username", "player1");
        OrderUtils.initOrderQuery(app, "1001", "test");
        // Each idleFor moves the clock one check interval. Eight intervals yield only six queries,
        // so the repeat stops after six; the rule resets mCheckOrderCountTag to 0.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.INTERVAL_MILLIS_CHECK_ORDER));
        }
        GameServerRule.waitFor(() -> count("act", "orders") == 6);
        // payOrderQeury starts the check again for another six queries, twelve in all.
        OrderUtils.payOrderQeury(app, "1001", "test");
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.INTERVAL_MILLIS_CHECK_ORDER));
        }
        GameServerRule.waitFor(() -> count("act", "orders") == 12);
    }

    @Test
    public void baiduReportsOnlyWhenSwitchedOn() {
        // Empty settings and the switch set to false report nothing. Only the default settings
        // (null) produce the listed calls, in this order.
        String[] settings = {"", "baidu_appid=12345\nbaidu_is_switch=false\n", null};
        for (String setting : settings) {
            SettingsShadow.settings = setting;
            BaiduDataUtils.initBaiduSdk(app, "test");
            BaiduDataUtils.setPrivacyStatus();
            BaiduDataUtils.setOaid("oaid1");
            BaiduDataUtils.onRequestPermissionsResult(app, 1, new String[0], new int[0]);
            BaiduDataUtils.onBaiduSdkRegister();
            BaiduDataUtils.onBaiduSdkLogin();
            BaiduDataUtils.onBaiduSdkCreateRole();
            BaiduDataUtils.onBaiduSdkUpGrade();
            // "0.5" becomes purchase_money 50.
            BaiduDataUtils.onBaiduSdkPay("0.5");
        }
        assertEquals("[init 12345 sample_baidu_secret, setPrintLog true, enableClip false, enableClip true, setPrivacyStatus 1, "
                + "setOaid oaid1, onRequestPermissionsResult 1, logAction REGISTER, logAction LOGIN, logAction CREATE_ROLE, "
                + "logAction UPGRADE, logAction PURCHASE {\"purchase_money\":50}]", BaiduAction.calls.toString());
    }

    @Test
    public void toutiaoReportsOnlyWhenSwitchedOn() {
        // The activity is built but never created; it is only passed to resume and pause.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The switch set to false reports nothing. The default settings give an AppLog init with
        // app id 164000 and channel ch1, followed by every call.
        String[] settings = {"toutiao_appid=1\ntoutiao_is_switch=false\n", null};
        for (String setting : settings) {
            SettingsShadow.settings = setting;
            ToutiaoSDKUtils.initToutiao(app, "ch1");
            ToutiaoSDKUtils.toutiaoResume(activity);
            ToutiaoSDKUtils.toutiaoPause(activity);
            ToutiaoSDKUtils.collectToutiaoRegister("mobile");
            ToutiaoSDKUtils.setUserUniqueID("hero");
        }
        assertEquals("[init 164000 ch1, onResume, onPause, register {\"method\":\"mobile\",\"is_success\":true}, setUserUniqueID hero]",
                AppLog.calls.toString());
    }

    @Test
    public void channelComesFromApkEntry() throws Exception {
        // Without a channel entry in the APK the channel is "test". The entry
        // META-INF/mtchannel_toutiao_42 makes it "toutiao_42", whatever the toutiao_is_switch
        // setting is.
        assertEquals("test", TTChannelUtils.getChannelId(app));
        File apk = File.createTempFile("game", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("META-INF/mtchannel_toutiao_42"));
        zip.close();
        // Points the app at the temporary APK so that the entry is read from it.
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("toutiao_42", TTChannelUtils.getChannelId(app));
        SettingsShadow.settings = "toutiao_is_switch=false\n";
        assertEquals("toutiao_42", TTChannelUtils.getChannelId(app));
        assertEquals("10086", TTChannelUtils.getAppgameAppId(app));
    }

    @Test
    public void deviceManagerReadsTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
        shadowOf(tm).setNetworkOperatorName("中国移动");
        DeviceManager device = DeviceManager.getInstance();
        assertEquals("861234567890123", device.getImei(app));
        assertEquals("中国移动", device.getOperators(app));
        // The time must be eight digits, a space and hh:mm:ss; the resolution is width*height in
        // pixels.
        assertTrue(device.getTime().matches("\\d{8} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels + "*" + app.getResources().getDisplayMetrics().heightPixels,
                device.getResolution(app));
    }
}

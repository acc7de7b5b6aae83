/*
 * Tests the in-app pay page from the moment the game page asks for it. Each test starts from the
 * page that openPayPage builds, calls one method of the CSPay bridge with an order in the ORDER
 * shape, and waits with GameServerRule.waitFor for the asynchronous work to settle. It then checks
 * what the test server recorded through rule.server.last(path), the shown toast, and which
 * activities were started. PayTask's answer is static, so unpaid() puts it back to unpaid after
 * every test.
 */
package rendavik.cs.com.rendavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import rendavik.cs.com.rendavik.app.CSPay;
import rendavik.cs.com.rendavik.app.WXWebViewActivity;
import rendavik.cs.com.rendavik.app.WebViewActivity;
import rendavik.cs.com.rendavik.common.Constants;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Order JSON as the page would hand it to the bridge, with %s as the sid. The tests expect sid
     * "3" to reach a working order and sid "0" to end it early. Traced in
     * aliPayUnpaidFailsAndCloses: userID goes to username, total_fee to amount, sid to _server,
     * and new_sign is 1, so the /pay record reads player1|6|3|1001|9|role 7|1.
     */
    private static final String ORDER = "{\"total_fee\":6,\"userID\":\"player1\",\"sid\":\"%s\",\"extra_info\":\"role 7\",\"game\":\"1001\",\"gid\":\"9\"}";
    @Rule
    public GameServerRule rule = new GameServerRule();
    private WebViewActivity payPage;
    private WebView payView;
    private CSPay pay;

    /** The game page asks for the pay page; it opens in WebViewActivity with CSPay on it as "Pay". */
    @Before
    public void openPayPage() {
        MainActivity game = GameServerRule.startGame();
        WebView gameView = GameServerRule.webView(game, R.id.webview);
        // Returning true means the game WebView does not load the pay URL itself but hands it to
        // an activity.
        assertTrue(shadowOf(gameView).getWebViewClient().shouldOverrideUrlLoading(gameView, Constants.PAY_PAGE_URL + "?game=1001"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Clears any for-result record of that same launch, so later for-result checks see only
        // what the pay page starts.
        shadowOf(game).getNextStartedActivityForResult();
        // setup() runs create, start and resume, so by the next line the page has already called
        // loadUrl.
        payPage = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        payView = GameServerRule.webView(payPage, R.id.webview);
        assertEquals(Constants.PAY_PAGE_URL + "?game=1001", payView.getUrl());
        pay = (CSPay) shadowOf(payView).getJavascriptInterface("Pay");
    }

    @After
    public void unpaid() {
        // Restores the unpaid answer so that a paid answer set by one test does not carry into the
        // next.
        PayTask.setAnswer(null);
    }

    @Test
    public void aliPayUnpaidFailsAndCloses() {
        // With no answer set, PayTask answers unpaid, so the page shows the failure toast and
        // finishes.
        pay.doAliPay(String.format(ORDER, "3"));
        GameServerRule.waitFor(payPage::isFinishing);
        Map<String, String> order = rule.server.last("/pay");
        assertEquals(Constants.H5PAGE_ALIPAYID, order.get("pid"));
        assertEquals("player1|6|3|1001|9|role 7|1", order.get("username") + "|" + order.get("amount") + "|" + order.get("_server")
                + "|" + order.get("game") + "|" + order.get("gid") + "|" + order.get("extra_info") + "|" + order.get("new_sign"));
        // lastOrderInfo is the string handed to PayTask.pay; total_amount=6 comes from total_fee
        // 6.
        assertTrue(PayTask.lastOrderInfo.contains("total_amount=6"));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aliPayPaidClosesPayWindows() {
        // Status 9000 is the paid case. The page shows the success toast and runs
        // closePayWindows() in the WebView.
        PayTask.setAnswer("resultStatus={9000};result={paid;ok};memo={}");
        pay.doAliPay(String.format(ORDER, "3"));
        GameServerRule.waitFor(payPage::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:closePayWindows()", payView.getUrl());
    }

    @Test
    public void aliPayNonJsonAnswerWarns() {
        // With sid 0 the answer to the order is not JSON, and the toast asks the player to wait
        // ten seconds before retrying.
        pay.doAliPay(String.format(ORDER, "0"));
        GameServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("订单请求频繁，请等待十秒后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxPayGoesThroughGatewayToPayPlugin() {
        // Both plugin answers run on the same page, so each pass must start a new plugin launch.
        for (String answer : new String[]{"success", "fail"}) {
            pay.doWXPay(String.format(ORDER, "3"));
            // peek leaves the intent queued; getNext on the line below removes it, so the next
            // pass waits for a fresh launch.
            GameServerRule.waitFor(() -> shadowOf(payPage).peekNextStartedActivityForResult() != null);
            assertEquals(Constants.H5PAGE_WXID, rule.server.last("/pay").get("pid"));
            Map<String, String> gateway = rule.server.last("/gateway");
            assertEquals("6", gateway.get("total_fee"));
            Intent plugin = shadowOf(payPage).getNextStartedActivityForResult().intent;
            assertEquals(gateway.get("out_trade_no"), plugin.getStringExtra("out_trade_no"));
            assertTrue(plugin.getStringExtra("token_id").length() > 0);
            // money is the total_fee of 6 as a double.
            assertEquals(6.0, plugin.getDoubleExtra("money", 0), 0);
            // receiveResult delivers this result to onActivityResult with the request code of the
            // plugin launch.
            shadowOf(payPage).receiveResult(plugin, Activity.RESULT_OK, new Intent().putExtra("resultCode", answer));
            assertEquals(answer.equals("success") ? "支付成功" : "支付取消", ShadowToast.getTextOfLatestToast());
            assertTrue(payPage.isFinishing());
        }
        // The loop ends with the cancel toast, so without a reset the check below would pass on
        // the old toast.
        ShadowToast.reset();
        // A cancel with request code 7 and no resultCode extra is also expected to show the cancel
        // toast.
        shadowOf(payPage).callOnActivityResult(7, Activity.RESULT_CANCELED, new Intent());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxPayClosedServerClosesPage() {
        // With sid 0 the WeChat route shows the recharge-closed toast and finishes the page.
        pay.doWXPay(String.format(ORDER, "0"));
        GameServerRule.waitFor(payPage::isFinishing);
        assertEquals("游戏服充值已经关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wxPayFailedGatewayShowsNothing() {
        // Nothing listens on port 1, so Util.httpPost fails and returns null.
        System.setProperty("swiftpass.gateway", "http://127.0.0.1:1/gateway");
        pay.doWXPay(String.format(ORDER, "3"));
        // The only sign of the failure is a log line under tag "tag"; no plugin is started and no
        // toast is shown.
        GameServerRule.waitFor(() -> ShadowLog.getLogsForTag("tag").stream().anyMatch(log -> log.msg.startsWith("获取prepayid失败")));
        assertNull(shadowOf(payPage).getNextStartedActivityForResult());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void officialWxPayOpensMwebWithReferer() {
        // Until package com.tencent.mm is installed, the call stops at the install prompt.
        pay.doOfficeWXPay(String.format(ORDER, "3"));
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(payPage.getPackageManager()).installPackage(wechat);
        pay.doOfficeWXPay(String.format(ORDER, "3"));
        GameServerRule.waitFor(() -> shadowOf(payPage).peekNextStartedActivity() != null);
        assertEquals("2", rule.server.last("/pay").get("json"));
        Intent intent = shadowOf(payPage).getNextStartedActivity();
        Activity wx = Robolectric.buildActivity(WXWebViewActivity.class, intent).setup().get();
        // The activity's first content child is the com.tencent.smtt WebView; getView() gives the
        // Android WebView that Robolectric shadows.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) ((ViewGroup) wx.findViewById(android.R.id.content)).getChildAt(0)).getView();
        assertTrue(view.getUrl().startsWith(rule.server.url("/mweb?order=")));
        assertEquals(rule.server.url("/"), shadowOf(view).getLastAdditionalHttpHeaders().get("Referer"));
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?prepayid=1");
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(wx).getNextStartedActivity().getDataString());
    }

    @Test
    public void payPageCloses() {
        pay.closePayUI();
        assertTrue(payPage.isFinishing());
        // Each button gets a fresh page, because the first page is already finishing.
        for (int id : new int[]{R.id.tv_cancel, R.id.iv_back}) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, payPage.getIntent()).setup().get();
            page.findViewById(id).performClick();
            assertTrue(page.isFinishing());
        }
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, payPage.getIntent()).setup().get();
        // The broadcast is handled asynchronously, so the test waits for the page to finish.
        page.sendBroadcast(new Intent("www.9377.com.web_respone"));
        GameServerRule.waitFor(page::isFinishing);
    }

    @Test
    public void payPageLinksAndOrderCheck() {
        assertFalse(payView.getSettings().getAllowFileAccess());
        // Loading the page makes it send an /order request with act=orders.
        GameServerRule.waitFor(() -> rule.server.last("/order") != null);
        assertEquals("orders", rule.server.last("/order").get("act"));

        shadowOf(payPage.getApplication()).checkActivities(true);
        shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "alipays://platformapi/startapp?x=1");
        assertEquals(View.VISIBLE, payPage.findViewById(R.id.rl_layout).getVisibility());
        shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "https://myun.tenpay.com/mqq/pay/qrcode.html?t=1");
        assertEquals(View.VISIBLE, payPage.findViewById(R.id.rl_cancel).getVisibility());

        final boolean[] cancelled = {false};
        // On an SSL error the client must call cancel() on the handler.
        shadowOf(payView).getWebViewClient().onReceivedSslError(payView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (android.net.http.SslCertificate) null, "https://pay.example/"));
        assertTrue(cancelled[0]);
    }
}

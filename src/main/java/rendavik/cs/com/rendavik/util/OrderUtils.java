/*
 * Polls the order server for paid orders of the stored login account, then reports each returned
 * order to the Toutiao and Baidu helpers and back to the server. initOrderQuery (tagged "登录") and
 * payOrderQeury (tagged "支付") share one static Handler, Runnable and attempt counter. Each run
 * calls checkReportOrder, which bumps the counter, and the runnable reposts itself every
 * Constants.INTERVAL_MILLIS_CHECK_ORDER until the counter passes 5. Order ids saved through
 * SdkReportOrderUtil keep the SDK step from repeating across polls.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import rendavik.cs.com.rendavik.beans.ReportOrder;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUtils {

    // key used to sign order requests
    private static final String SECRET_KEY = "YOUR_ORDER_SIGN_KEY";

    public static Handler mainThreadHandler;
    public static Runnable checkOrderRunnable;
    /**
     * Counts checkReportOrder calls since the last reset. Starting from 0, the immediate check
     * makes it 1, and delayed runs at 1 to 5 each check again; at 6 the loop stops, so one round
     * makes six requests.
     */
    private static int mCheckOrderCountTag;

    public static void initOrderQuery(final Context context, final String gameId, final String channel) {
        // Polling only starts when a tt_username is stored, since every request carries that
        // account.
        String id = (String) SharedPreferenceUtil.getPreference(context, "tt_username", "");
        if (!TextUtils.isEmpty(id)) {
            Log.e("tag", "初始化调用订单");
            SdkReportOrderUtil.clearExpireOrder(context);//清除过期的已保存订单
            // Cancels the pending runnable on the old handler before replacing it, so an earlier
            // loop does not keep running beside the new one.
            if (mainThreadHandler != null) {
                mainThreadHandler.removeCallbacks(checkOrderRunnable);
            }
            mCheckOrderCountTag = 0;
            // new Handler() binds to the calling thread's Looper, so this has to be called on a
            // thread that has one, normally the main thread.
            mainThreadHandler = new Handler();
            checkReportOrder(context, gameId, channel, "登录");
            checkOrderRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mCheckOrderCountTag > 5) {
                        mainThreadHandler.removeCallbacks(checkOrderRunnable);
                    } else {
                        checkReportOrder(context, gameId, channel, "登录");
                        mainThreadHandler.postDelayed(checkOrderRunnable, Constants.INTERVAL_MILLIS_CHECK_ORDER.longValue());
                    }
                }
            };
            mainThreadHandler.postDelayed(checkOrderRunnable, Constants.INTERVAL_MILLIS_CHECK_ORDER.longValue());
        }
    }

    /**
     * With no handler yet, this starts a loop like initOrderQuery. Otherwise it reuses the
     * existing runnable, which keeps the context, gameId, channel and tag captured when it was
     * built. If that loop already ended (count above 5), it resets the count and restarts. If the
     * loop is still running, it only resets the count to 0, giving that loop six more checks.
     */
    public static void payOrderQeury(final Context context, final String gameId, final String channel) {
        Log.e("tag", "进入订单查询");
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler();
            checkReportOrder(context, gameId, channel, "支付");
            checkOrderRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mCheckOrderCountTag > 5) {
                        mainThreadHandler.removeCallbacks(checkOrderRunnable);
                    } else {
                        checkReportOrder(context, gameId, channel, "支付");
                        mainThreadHandler.postDelayed(checkOrderRunnable, Constants.INTERVAL_MILLIS_CHECK_ORDER.longValue());
                    }
                }
            };
            mainThreadHandler.postDelayed(checkOrderRunnable, Constants.INTERVAL_MILLIS_CHECK_ORDER.longValue());
        } else {
            if (mCheckOrderCountTag > 5) {
                mCheckOrderCountTag = 0;
                checkReportOrder(context, gameId, channel, "支付");
                mainThreadHandler.postDelayed(checkOrderRunnable, Constants.INTERVAL_MILLIS_CHECK_ORDER.longValue());
            } else {
                mCheckOrderCountTag = 0;
            }
        }
    }

    private static void checkReportOrder(final Context context, final String gameId, final String channel, String pageType) {
        //请求订单服务器
        L.e("tag", "checkReportOrder----" + pageType + "------" + "第" + mCheckOrderCountTag + "次");
        // Incremented before the request is sent, so the limit counts attempts, not responses.
        mCheckOrderCountTag = mCheckOrderCountTag + 1;

        Map<String, String> orderMap = new HashMap<>();

        String orderTime = System.currentTimeMillis() + "";

        orderMap.put("act", "orders");
        orderMap.put("login_account", (String) SharedPreferenceUtil.getPreference(context, "tt_username", ""));
        orderMap.put("pay_game_id", gameId);
        orderMap.put("referer", channel);
        orderMap.put("platform", "9377_android");
        orderMap.put("timestamp", orderTime);
        // The sign is built from the platform literal and the same orderTime sent as timestamp, so
        // the two values must stay in step.
        orderMap.put("sign", MD5.getMD5("9377_android" + orderTime + SECRET_KEY));
        CSHttpRequestAsyTask.newInstance().doPost(Constants.SDK_ORDER_REPORT, orderMap, new CSMasterHttpCallBack() {
            @Override
            public void onResponse(String result) {
                Log.e("tag", "返回值：" + result);
                ArrayList<ReportOrder> reportOrderArrayList = new ArrayList<>();
                String errorCode = "";

                // Any missing key or malformed JSON jumps to the catch. errorCode is read first,
                // so orders parsed before a later failure are still reported when errorCode was
                // "0".
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    errorCode = jsonObject.getString("errorCode");
                    JSONObject data = new JSONObject(jsonObject.getString("data"));

                    JSONArray dataList = data.getJSONArray("data_list");
                    if (dataList.length() > 0) {
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject orderData = dataList.getJSONObject(i);
                            ReportOrder order = new ReportOrder();
                            order.setCurrency(orderData.getString("currency"));
                            order.setGame_coin(orderData.getString("game_coin"));
                            order.setLogin_account(orderData.getString("login_account"));
                            order.setOrder_id(orderData.getString("order_id"));
                            order.setPay_game_name(orderData.getString("pay_game_name"));
                            order.setPay_game_id(orderData.getString("pay_game_id"));
                            order.setPay_time(orderData.getString("pay_time"));
                            order.setPay_way(orderData.getString("pay_way"));
                            order.setPay_money(orderData.getString("pay_money"));
                            order.setProduct_name(orderData.getString("product_name"));
                            order.setProduct_number(orderData.getString("product_number"));
                            reportOrderArrayList.add(order);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reporting happens only when errorCode is "0" and at least one order was parsed;
                // an empty data_list does nothing.
                if ("0".equals(errorCode) && reportOrderArrayList.size() > 0) {
                    for (ReportOrder order : reportOrderArrayList) {
                        //调用媒体SDK 付费上报
                        if (!SdkReportOrderUtil.checkOrderId(context, order.getOrder_id())) {
                            L.e("tag", "媒体SDK付费上报");
                            ToutiaoSDKUtils.collectToutiaoPay(order.getProduct_name(), Integer.parseInt(order.getProduct_number()), order.getPay_way(), order.getPay_money());
                            BaiduDataUtils.onBaiduSdkPay(order.getPay_money());
                            SdkReportOrderUtil.saveOrderId(context, order.getOrder_id());
                        }

                        //向服务端上报该订单
                        Map<String, String> reportMap = new HashMap<>();
                        String reportTime = System.currentTimeMillis() + "";
                        reportMap.put("act", "report");
                        reportMap.put("login_account", (String) SharedPreferenceUtil.getPreference(context, "tt_username", ""));
                        reportMap.put("order_id", order.getOrder_id());
                        reportMap.put("platform", "9377_android");
                        reportMap.put("timestamp", reportTime);
                        reportMap.put("referer", channel);
                        reportMap.put("sign", MD5.getMD5("9377_android" + reportTime + SECRET_KEY));
                        CSHttpRequestAsyTask.newInstance().doPost(Constants.SDK_ORDER_REPORT, reportMap, new CSMasterHttpCallBack() {
                            @Override
                            public void onResponse(String result) {
                                Log.e("tag", "上报服务端成功");
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}

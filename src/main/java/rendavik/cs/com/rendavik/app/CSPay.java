/*
 * Bridges payment requests from JavaScript in a WebView to native payment flows: doWXPay, doAliPay
 * and doOfficeWXPay each parse a JSON string from the page, post order parameters to
 * Constants.ALIPAYURL and react to the server's reply. The doAliPay and doWXPay replies go to
 * mHandler as messages. ALIPAY runs the Alipay SDK PayTask on a worker thread, whose result comes
 * back as SDK_PAY_FLAG. WXPAY copies the order fields into instance fields and starts
 * GetPrepayIdTask, which builds an XML body from them via getParams, posts it to a gateway and
 * passes the returned token to PayPlugin. doOfficeWXPay skips the handler and opens
 * WXWebViewActivity with a URL from the reply.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.service.GetPrepayIdResult;
import com.switfpass.pay.utils.Util;
import com.switfpass.pay.utils.XmlUtils;
import com.tencent.smtt.sdk.WebView;

import rendavik.cs.com.rendavik.beans.PayResult;
import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSHttpAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.hlr.IBaseHlr;
import rendavik.cs.com.rendavik.http.MyHandler;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.DeviceManager;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.SignsUtils;
import rendavik.cs.com.rendavik.util.TTChannelUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CSPay {
    /**
     * Written by getParams from order_id and read in GetPrepayIdTask.onPostExecute as the out
     * trade number; being static, it is shared by every CSPay instance.
     */
    static String payOrderNo;
    /**
     * Context for every JS-facing method, the toasts and the handler branches; set by the two- and
     * three-argument constructors.
     */
    private Activity activity;
    private Activity mainActivity;

    /**
     * Used only after a successful PayTask result, to call the page's closePayWindows() function.
     */
    private WebView mWebView;

    ProgressDialog mProgressDialog;

    private CSPayDialog dialog;

    private IBaseHlr mIBaseHrl;
    private String param;
    private String weixinkey;

    /** 商户私钥，pkcs8格式 */
    private String pkcs8;

    /**
     * Filled from the WXPAY reply and sent by getParams as the XML mch_id.
     */
    private String mch_id;

    /**
     * Message codes for mHandler: SDK_PAY_FLAG carries the raw PayTask result string, ALIPAY the
     * order server's reply to doAliPay, WXPAY its reply to doWXPay.
     */
    private static final int SDK_PAY_FLAG = 0x1;
    private static final int ALIPAY=2;
    private static final int WXPAY=3;
    /**
     * Kept so the asynchronous reply in doOfficeWXPay can name the server id in its toast.
     */
    private String zoneId;

    /**
     * 回调
     */
    Handler mHandler = new MyHandler<Activity>(activity) {
        // Every message handled here is sent by this class: ALIPAY and WXPAY from the HTTP
        // callbacks, SDK_PAY_FLAG from the payment thread started in the ALIPAY case.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Any status other than 9000, including a null or unparsable result, takes the
                    // failure branch, which also finishes the activity.
                    PayResult payResult = new PayResult(String.valueOf(msg.obj));
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        Toast.makeText(activity,"支付成功", Toast.LENGTH_SHORT).show();
                        //关闭前端支付窗口
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:closePayWindows()");
                            }
                        });
                        //关闭支付页面
                        if (activity!=null){
                            activity.finish();
                        }
                    } else {
                        Toast.makeText(activity,"支付失败", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }
                    break;
                }
                case ALIPAY:{
                    // Reset first so a query from an earlier order is never reused; if the reply
                    // lacks "query", getString throws, query stays null and the retry toast is
                    // shown.
                    query=null;
                    try {
                        L.e("tag","请求返回值："+msg.obj);
                        JSONObject jsonObject=new JSONObject(String.valueOf(msg.obj));
                        query=jsonObject.getString("query");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (query!=null){
                        // A final local copy is captured by the Runnable, so later writes to the
                        // query field do not change the order string being paid.
                        final String payInfo = query;
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(activity);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo, true);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                L.e("tag","支付宝结果："+result);
                                // Hands the result back through the handler as SDK_PAY_FLAG, so
                                // the toast and finish happen in the case above.
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 在子线程中调用支付接口
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }else {
                        Toast.makeText(activity,"获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }
                // The break sits outside the braces but still ends the ALIPAY case.
                break;
                case WXPAY:{
                    try {
                        L.e("tag","微信支付返回数据："+msg.obj);
                        // getString throws when a key is missing, so every key read below is
                        // required; order_id is read with optString first but again with getString
                        // at the end, so it is required too. Any failure shows a toast and
                        // finishes the activity.
                        JSONObject jsonObject=new JSONObject(String.valueOf(msg.obj));
                        body=jsonObject.getString("body");
                        mch_create_ip=jsonObject.getString("mch_create_ip");
                        order_id=jsonObject.optString("order_id");
                        order_name=jsonObject.getString("order_name");
                        mch_id=jsonObject.getString("mch_id");
                        nonce_str=jsonObject.getString("nonce_str");
                        notify_url=jsonObject.getString("notify_url");
                        out_trade_no=jsonObject.getString("out_trade_no");
                        service=jsonObject.getString("service");
                        // total_fee is kept as a string: getParams sends it as-is, and
                        // onPostExecute parses it as a double, e.g. "600" becomes 600.0.
                        payamount=jsonObject.getString("total_fee");
                        version=jsonObject.getString("version");
                        wxsign=jsonObject.getString("sign");

                        amount=jsonObject.getString("amount");
                        mchId=jsonObject.getString("mchId");
                        order_id=jsonObject.getString("order_id");
                        discount_amount=jsonObject.getString("discount_money");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("tag",e.toString());
                        Toast.makeText(activity,"获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        activity.finish();
                        return;
                    }
                    // Only when all three values are null is the order rejected; otherwise the
                    // prepay request starts.
                    if (notify_url==null&&order_id==null&&order_name==null){
                        Toast.makeText(activity,"获取订单信息失败，请重试", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    }else {
                        L.e("tag","发送微信支付请求");
                        // The task shows its progress dialog on this activity, so the activity
                        // must be non-null here.
                        new GetPrepayIdTask(activity).execute();
                    }

                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The last total_fee, stored as an int by doWXPay and doAliPay respectively.
     */
    private int wxAmount;
    private int aliPayAmount;
    private String query;
    private String mch_create_ip;
    private String order_id;
    private String order_name;
    private String nonce_str;
    private String notify_url;
    private String out_trade_no;
    private String service;
    private String payamount;
    private String version;
    private String wxsign;
    private String mchId;
    private String discount_amount;
    private String amount;
    private String body;

    public CSPay(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The two- and three-argument constructors set activity and mWebView, which the JS-facing
     * methods and the handler read.
     */
    public CSPay(CSPayDialog dialog, WebView webView, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
        this.mWebView = webView;
    }

    public CSPay(Activity activity, WebView webView) {
        this.activity = activity;
        this.mWebView = webView;
    }

    /**
     * 使用微信支付
     */
    @SuppressWarnings("unchecked")
    @JavascriptInterface
    public void doWXPay(String payInfo) {
        // Requires total_fee as an int plus userID, sid, extra_info, game and gid in payInfo; if
        // any is missing, the JSONException is caught below and only logged, so nothing is posted
        // and no toast appears.
        Log.e("tag", "微信js传进来参数:" + payInfo);
        // Sent as "uni" to identify the device to the order server.
        String imei = DeviceManager.getInstance().getImei(activity);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject object = new JSONObject(payInfo);
            wxAmount=object.getInt("total_fee");
            //保存充值金额
            SharedPreferenceUtil.savePreference(activity,"game_amount",object.getInt("total_fee"));

            params.put("uni", imei);
            params.put("username", object.getString("userID"));
            // The product id depends on Constants.ISH5PAGESDK.
            if (Constants.ISH5PAGESDK) {//使用H5
                params.put("pid", Constants.H5PAGE_WXID);
            } else {

                params.put("pid", Constants.GAMEPAGE_WXID);
            }
            params.put("amount", object.getString("total_fee"));
            params.put("_server", object.getString("sid"));
            // extra_info, the package name and the app name are URL-encoded as UTF-8 here;
            // doAliPay sends extra_info raw.
            params.put("extra_info", URLEncoder.encode(object.getString("extra_info"),"utf-8"));
            params.put("json", "1");
            params.put("paymode", "1");
            params.put("game", object.getString("game"));
            params.put("gid",object.getString("gid")); //渠道platform
            params.put("device_info","AND_SDK"); //应用类型
            params.put("mch_app_id",URLEncoder.encode(DevicesUtil.getPackgeName(activity),"utf-8")); //商户应用包名
            params.put("mch_app_name",URLEncoder.encode(DevicesUtil.getAppName(activity),"utf-8")); //商户应用名称

            CSHttpAsyTask.newInstance().doPost(activity, Constants.ALIPAYURL, params, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    Log.e("tag", "微信返回：" + result);
                    // Any reply containing "{" counts as order JSON and goes to the WXPAY case;
                    // any other text picks a toast by its wording and closes the activity.
                    if (result.contains("{")){  //返回JSON则为正常订单数据

                        Message message=new Message();
                        message.obj=result;
                        message.what=WXPAY;
                        mHandler.sendMessage(message);
                    }else {
                        if (result.contains("游戏服充值已经关闭")){
                            Toast.makeText(activity, "游戏服充值已经关闭", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(activity, "订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                        }
                        if (activity!=null){
                            activity.finish();
                        }

                    }
                }

                @Override
                public void onCancel() {

                }
            });


        } catch (Exception e) {
            // Catches JSONException and UnsupportedEncodingException alike and only logs them.
            Log.e("tag", "请求报错：" + e.toString());
        }
    }
    @JavascriptInterface
    public void closePayUI() {
        // Called from the page to close the pay screen without paying.
        activity.finish();
    }
    /**
     * 进入支付宝支付
     */

    @JavascriptInterface
    public void doAliPay(String orderInfo) {
        // Needs the same JSON keys as doWXPay and adds new_sign=1, but sends no package or app
        // name and does not encode extra_info.
        L.e("tag","支付宝传进来的参数："+orderInfo);

        String imei = DeviceManager.getInstance().getImei(activity);
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            JSONObject object = new JSONObject(orderInfo);
            aliPayAmount=object.getInt("total_fee");
            SharedPreferenceUtil.savePreference(activity,"game_amount",object.getInt("total_fee"));
            params.put("_server", object.getString("sid"));
            params.put("uni", imei);
            params.put("amount", object.getString("total_fee"));
            params.put("game", object.getString("game"));
            params.put("extra_info", object.getString("extra_info"));
            params.put("paymode", "1");
            params.put("json", "1");
            params.put("new_sign", "1");
            if (Constants.ISH5PAGESDK) {//使用H5
                params.put("pid", Constants.H5PAGE_ALIPAYID);
            } else {

                params.put("pid", Constants.GAMEPAGE_ALIPAYID);
            }
            params.put("username", object.getString("userID"));
            params.put("gid",object.getString("gid")); //渠道platform
            L.e("tag", "请求参数：" + params.toString());
            CSHttpAsyTask.newInstance().doPost(activity, Constants.ALIPAYURL, params, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    // A reply without "{" only shows a toast; unlike doWXPay, the activity stays
                    // open.
                    if (result.contains("{")){ //如果包含字符串 {则是正常的 支付宝字段返回
                        L.e("tag", "支付宝成功返回："+result);
                        Message message=new Message();
                        message.obj=result;
                        message.what=ALIPAY;
                        mHandler.sendMessage(message);
                    }else {
                        Toast.makeText(activity,"订单请求频繁，请等待十秒后重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {

                }
            });

        } catch (Exception e) {
         L.e("tag", "请求报错：" + e.toString());
        }
    }

    /**
     * Delegates RSA signing to SignsUtils, using the private key held in pkcs8.
     */
    private String sign(String content) {
        Log.e("tag","支付宝签名");
        return SignsUtils.sign(content, pkcs8);
    }

    /**
     * Returns the fixed fragment sign_type="RSA", including the double quotes.
     */
    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 获取微信预支付了订单prepay_id
     */
    public class GetPrepayIdTask extends AsyncTask<Void, Void, Map<String,String>> {
        /**
         * This ProgressDialog shadows the outer CSPayDialog field, and the activity field below
         * shadows the outer activity, so inside the task both names refer to these.
         */
        private ProgressDialog dialog;
        BluetoothAdapter mBluetoothAdapter;
        private Activity activity;
        private String accessToken;

        public GetPrepayIdTask(String accessToken){
            this.accessToken = accessToken;
        }

        public GetPrepayIdTask(Activity activity){
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground and is dismissed first thing in
            // onPostExecute.
            dialog = ProgressDialog.show(activity, "提示", "正在获取预支付订单...");
        }

        @Override
        protected void onPostExecute(Map<String,String> result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // Null means an empty response or an XML parse failure; the dialogs are closed, but no
            // toast appears and the activity stays open.
            if (result==null){
                Log.e("tag","获取prepayid失败，原因%s");
                if (mProgressDialog!=null&&mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                    mProgressDialog=null;
                }
            }else {
                // Status "0" in the gateway XML means success. The request is then built from
                // payamount, the returned token_id and payOrderNo, which getParams set during
                // doInBackground.
                if (result.get("status").equalsIgnoreCase("0")) { //如果成功
                    Log.e("tag","获取prepayid成功"+ result.toString());
                    RequestMsg msg = new RequestMsg(); //payOrderNo为后台获取的订单号
                    msg.setMoney(Double.parseDouble(payamount));  //订单金额total_fee
                    msg.setTokenId(result.get("token_id"));
                    msg.setOutTradeNo(payOrderNo);
                    msg.setTradeType(MainApplication.PAY_WX_WAP); //微信接口类型
                    // Opens the plugin's payment with trade type PAY_WX_WAP, using this task's
                    // activity.
                    PayPlugin.unifiedH5Pay(activity, msg);

                } else {
                    Log.e("tag","获取prepayid失败，原因%s");
                }
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Map<String,String> doInBackground(Void... arg0) {

            // String.format with no arguments returns the literal URL unchanged.
            String url = String.format("https://paya.swiftpass.cn/pay/gateway");
            // Reads the fields filled by the WXPAY case, which have all been set before the task
            // is executed.
            String entity = getParams(); //微信参数
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            Log.e("tag", "doInBackground, url = " + url);
            Log.e("tag", "doInBackground, entity = " + entity);
            // This object is logged before any request and filled by parseFrom later; the map the
            // task returns comes from XmlUtils.parse, not from it.
            GetPrepayIdResult prepayIdResult = new GetPrepayIdResult();
            Log.e("tag","获取preid失败：" + prepayIdResult.errMsg + ",code==" + prepayIdResult.errCode);

            byte[] buf =Util.httpPost(url, entity);
            // A null or empty body returns null, which onPostExecute treats as failure.
            if (buf == null || buf.length == 0) {
                return null;
            }
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String content = new String(buf);
            Log.e("tag", "doInBackground, content = " + content);
            prepayIdResult.parseFrom(content);
            try {
                return XmlUtils.parse(content);
            } catch (Exception e) {
                return null;
            }

        }
    }

    /**
     * 微信参数
     */
    public String getParams() {
        // Builds the XML request from the WXPAY fields. sign is the value the order server
        // returned; nothing is signed locally. It must be called after the WXPAY case has filled
        // the fields.
        Map<String, String> params = new HashMap<String, String>();
        params.put("body", body);
        params.put("service", service);
        params.put("version", version);
        params.put("mch_id", mch_id);
        params.put("notify_url", notify_url);
        params.put("nonce_str", nonce_str);
        // Side effect: onPostExecute reads payOrderNo, while the XML carries the separate
        // out_trade_no field.
        payOrderNo=order_id;
        params.put("out_trade_no", out_trade_no);
        params.put("mch_create_ip", mch_create_ip);
        params.put("total_fee", payamount);
        params.put("device_info","AND_SDK"); //应用类型
        // Not URL-encoded here, because they go into the XML body rather than form parameters.
        params.put("mch_app_id",DevicesUtil.getPackgeName(activity)); //商户应用包名或Bundle id
        params.put("mch_app_name",DevicesUtil.getAppName(activity)); //商户应用名称
        params.put("sign", wxsign);

        return XmlUtils.toXml(params);
    }
    @JavascriptInterface
    public void doOfficeWXPay(String s){
        // Returns with a long toast and no request when CommonUtil.isWxInstall reports the app is
        // not installed.
        Log.e("tag", "调用doOfficeWXPay:" + s);
        if (!CommonUtil.isWxInstall(activity)){
            Toast.makeText(activity, "请安装微信", Toast.LENGTH_LONG).show();
            return;
        }
        String imei = DeviceManager.getInstance().getImei(activity);
        try {
            JSONObject jo = new JSONObject(s);
            // Stored in a field so the callback below can show it.
            zoneId = jo.getString("sid");
            Map<String, Object> params = new HashMap<>();
            params.put("uni", imei);
            params.put("username", jo.getString("userID"));
            String total_fee = jo.getString("total_fee");
            params.put("amount",total_fee);
            // In H5 mode the server id goes as _sid, otherwise as _server, each with its own fixed
            // pid.
            if (Constants.ISH5PAGESDK){//使用H5
                params.put("pid", "127");
                params.put("_sid", jo.getString("sid"));
            }else {
                params.put("pid", "284");
                params.put("_server", jo.getString("sid"));
            }
            // 如果使用头条sdk
            if (ToutiaoSDKUtils.getConfigInfo(activity).getIs_switch().equals("true")){
                JSONObject paramObj=new JSONObject();
                paramObj.put("referer",TTChannelUtils.getChannelId(activity));
                paramObj.put("package",DevicesUtil.getPackgeName(activity));
                paramObj.put("appId",ToutiaoSDKUtils.getConfigInfo(activity).getAppId());
                paramObj.put("appKey",ToutiaoSDKUtils.getConfigInfo(activity).getAppKey());
                paramObj.put("username", jo.getString("userID"));
                paramObj.put("imei",imei);
                paramObj.put("serial",DevicesUtil.getSerialNumber());
                paramObj.put("openudid",DevicesUtil.getAndroidId(activity));
                params.put("cp","9377");
            }

            params.put("gid",jo.getString("gid")); //渠道platform
            params.put("extra_info",URLEncoder.encode(jo.getString("extra_info"),"utf-8")); //附加信息
            // json is "2" here, against "1" in doWXPay and doAliPay.
            params.put("json", "2");
            params.put("paymode", "1");
            params.put("game", jo.getString("game"));
            params.put("device_info","AND_SDK"); //应用类型
            params.put("mch_app_name",URLEncoder.encode(DevicesUtil.getAppName(activity),"utf-8"));
            params.put("mch_app_id",URLEncoder.encode(DevicesUtil.getPackgeName(activity),"utf-8"));
            CSHttpAsyTask.newInstance().doPost(activity, Constants.ALIPAYURL, params, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String result) {
                    Log.e("tag", "官方微信返回：" + result);
                    // On a reply other than the closed-server text, the reply must be JSON with
                    // mweb_url and referer, which are passed as extras to WXWebViewActivity. A
                    // JSONException is only printed, and neither branch finishes the activity.
                    if (result.contains("游戏服充值已经关闭")) {
                        Toast.makeText(activity, "请配置游戏区服" + zoneId, Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONObject jo = new JSONObject(result);
                            String mweb_url = jo.getString("mweb_url");
                            Intent intent = new Intent(activity, WXWebViewActivity.class);
                            intent.putExtra("url", mweb_url);
                            intent.putExtra("referer", jo.getString("referer"));
                            activity.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            // Any failure building the request, including a missing JSON key, is printed and
            // logged, and no request is sent.
            e.printStackTrace();
            Log.e("tag", "异常：" + e.toString());
        }
    }

}

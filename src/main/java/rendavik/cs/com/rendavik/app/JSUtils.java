/*
 * Exposes Java methods to JavaScript in a game WebView page, so the page can report registration,
 * role and user-name events to the analytics helpers, start QQ or WeChat login, read device
 * details, and open other apps or browsers. Each login callback builds a server login URL from the
 * returned access token and the app id loaded by ConfigUtils. It appends the loginUrl given at
 * construction, URL-encoded, as the forward target, and loads the result back into the same
 * WebView. The static Constants.LOGIN_TYPE is set by QQ login and read by switchAccount, so those
 * two share state across calls.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;

import cs.wexin.sdk.ConfigUtils;
import cs.wexin.sdk.QQInfo;
import cs.wexin.sdk.QQLoginCallBack;
import cs.wexin.sdk.WXLoginCallBack;
import cs.wexin.sdk.WXUserInfo;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSMasterAsyTask;
import rendavik.cs.com.rendavik.common.http.CSMasterHttpCallBack;
import rendavik.cs.com.rendavik.util.BaiduDataUtils;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.CommonUtil;
import rendavik.cs.com.rendavik.util.DeviceUuidUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JSUtils {
    private Activity mActivity;
    /**
     * Page the login server forwards to after a QQ or WeChat login; it is URL-encoded into the
     * forward parameter of both login requests.
     */
    private String loginUrl;
    private WebView mWebview;
    /**
     * Log tag shared by the bridge methods; several callbacks below log under their own tag
     * instead.
     */
    private  String TAG="h5_js";
    public JSUtils(Activity activity,WebView webView,String url) {
        this.mActivity = activity;
        this.loginUrl=url;
        this.mWebview=webView;
    }

    @JavascriptInterface
    public void todayCollectRegister(){
        Log.e(TAG, "头条注册");
        // Reports a registration to both helpers; the Toutiao call always passes mobile as the
        // registration method, whatever login the user used.
        ToutiaoSDKUtils.collectToutiaoRegister("mobile");
        BaiduDataUtils.onBaiduSdkRegister();
    }

    /**
     * 百度行为数据采集
     * 角色信息统计接口，处理H5游戏角色的进入游戏、升级和创建角色三种事件
     * @param role
     */
    @JavascriptInterface
    public void submitUserInfo(String role){
        Log.e(TAG, "js submitUserInfo 玩家角色信息："+role);
        // Null or empty input is ignored, and malformed JSON is caught below and only printed, so
        // the page gets no error back.
        if(!TextUtils.isEmpty(role)){
            JSONObject json=null;
            try {
                json=new JSONObject(role);
                if(json.length()>0){
                    // The three checks on event are independent: create_role and level_role each
                    // trigger one Baidu call, while enter_role is only logged. An unknown event,
                    // or an object without event, does nothing; for example {"event":"level_role"}
                    // calls onBaiduSdkUpGrade once.
                    if(json.has("event")&& json.getString("event").equals("enter_role")){
                        Log.e(TAG, "js submitUserInfo type："+json.getString("event"));
                    }

                    if(json.has("event")&& json.getString("event").equals("create_role")){
                        BaiduDataUtils.onBaiduSdkCreateRole();
                        Log.e(TAG, "js submitUserInfo type："+json.getString("event"));
                    }

                    if(json.has("event")&& json.getString("event").equals("level_role")){
                        BaiduDataUtils.onBaiduSdkUpGrade();
                        Log.e(TAG, "js submitUserInfo type："+json.getString("event"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //角色名称记录
    @JavascriptInterface
    public void CollectUserRoleInfo(String user) {
        Log.e(TAG, "用户角色名称："+user);
        // Stores the name under tt_username and sets it as the Toutiao unique user id;
        // todayCollectUserName does the same two steps, so the page may call either.
        SharedPreferenceUtil.savePreference(mActivity, "tt_username", user);
        ToutiaoSDKUtils.setUserUniqueID(user);
    }

    @JavascriptInterface
    public void todayCollectUserName(String user){
        Log.e(TAG, "用户角色名称2："+user);
        SharedPreferenceUtil.savePreference(mActivity, "tt_username", user);
        ToutiaoSDKUtils.setUserUniqueID(user);
    }

    @JavascriptInterface
    public void QQLogin(){
        // Set before login starts and again in the callback, marking QQ as the type that
        // switchAccount checks.
        Constants.LOGIN_TYPE=1;
        Log.e(TAG, "qq登录");
        ThirdPartyLoginUtils.QQLogin(mActivity, new QQLoginCallBack() {

            @Override
            public void onResponse(QQInfo qqinfo) {
                Constants.LOGIN_TYPE=1;
                //请求登录接口
                String url;
                try {
                    // The access token and app id are appended as they are; only the forward URL
                    // is encoded, as UTF-8. Loading this URL lets the server finish login and
                    // redirect to loginUrl.
                    url = "http://wvw.game-portal.example/api/qq.php?_qq_action=login&access_token="+qqinfo.getAccess_token()+"&appid="+
                            ConfigUtils.loadProConfig(mActivity).getQQAppId() +"&_9377_forward="+ URLEncoder.encode(loginUrl,"utf-8");
                    mWebview.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                // Cancellation is only logged; the page receives no callback.
                Log.e("tag", "登录失败");
            }
        });
    }

    @JavascriptInterface
    public void WXLogin(){
        Log.e(TAG, "微信登录");
        // Only success is handled, and LOGIN_TYPE keeps whatever value it had before this login.
        ThirdPartyLoginUtils.WXLogin(new WXLoginCallBack() {
            @Override
            public void onWxLoginSuccess(WXUserInfo userInfo) {
                //拿到用户信息后请求登录接口
                String url = null;
                try {
                    // Same token, app id and forward pattern as the QQ request, plus the openid,
                    // the snsapi_userinfo scope and mini=0.
                    url = "http://wvw.game-portal.example/api/wx_login.php?_wx_action=login&access_token="+userInfo.getAccess_token()+"&openid="+userInfo.getOpenId()+"&appid="+
                            ConfigUtils.loadProConfig(mActivity).getWXAppId()+"&scope=snsapi_userinfo"+"&mini=0&_9377_forward="+ URLEncoder.encode(loginUrl,"utf-8");
                    mWebview.loadUrl(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @JavascriptInterface
    public void switchAccount(){
        Log.e(TAG, "切换 switchAccount");
            // Only QQ has a logout step here; for any other LOGIN_TYPE nothing happens beyond the
            // log line.
            if(Constants.LOGIN_TYPE==1){
                ThirdPartyLoginUtils.qqLogout(mActivity);
            }
    }

    @JavascriptInterface
    public String getAndroidInfo(){
        Log.e(TAG, " getAndroidInfo" );
        // The page receives a JSON string with IMEI, uuid, macAdress (spelled that way in the
        // output), brand, model and os release.
        JSONObject json = new JSONObject();
        try {
            json.put("IMEI", DevicesUtil.getIMEI(mActivity));
            json.put("uuid", DeviceUuidUtil.getInstance(mActivity).getDeviceUuid());
            json.put("macAdress", DevicesUtil.getMac(mActivity));
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json.toString();
    }

    /**
     * 唤起已安装的应用，未安装则下载应用
     * @param url 应用的url scheme
     * @param downloadApkUrl 下载链接
     */
    @JavascriptInterface
    public void jumpBrowser(String url,String downloadApkUrl){
        Log.e(TAG, " jumpBrowser urlScheme:"+url +"  downloadUrl:"+downloadApkUrl);
        PackageManager packageManager = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // An empty list means no installed activity handles the scheme, so CSDownloadGame fetches
        // downloadApkUrl instead of opening anything.
        List list = packageManager.queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            // NEW_TASK starts the target app in its own task rather than on top of this activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } else {
            CSDownloadGame csDownloadGame=new CSDownloadGame(mActivity);
            csDownloadGame.getGameUrl(downloadApkUrl);
        }
    }

    /**
     * 唤起任意浏览器
     * @param url
     */
    @JavascriptInterface
    public void jumpBrowser(String url){
        Log.e(TAG, " jumpBrowser url:"+url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // BROWSABLE limits matches to activities that accept links; if none exists, startActivity
        // throws and the exception is only printed.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 唤起QQ窗口聊天
     * @param qq
     */
    @JavascriptInterface
    public void jumpQQ(String qq){
        Log.e(TAG, " jumpQQ qq:"+qq );
        try {
            // The QQ number goes unencoded into the chat scheme; if the intent cannot start, a
            // toast says QQ is missing or too old.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+qq+"&version=1")));
        } catch (Exception e) {
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 游戏中js通知android 调用QQ群接口
     */
    @JavascriptInterface
    public void jumpQQGroup(String groupId){
        Log.e(TAG, " jumpQQGroup 调用QQ群："+groupId);
        // A game id from the channel config is required: null or empty shows a not-initialised
        // toast and sends no request.
        String gameId= ChannelUtil.loadGameConfig(mActivity);
        if(gameId!=null&&!gameId.equals("")){
            HashMap<String,String> params=new HashMap<>();
            params.put("game",gameId);
            // The game id is sent twice, in the query string and again as a POST parameter.
            final String request="https://wvw.game-portal-cn.example/api/qq_group.php?game="+gameId;
            CSMasterAsyTask.newInstance().doPost(request, params, new CSMasterHttpCallBack() {
                @Override
                public void onResponse(String qqGroupNum) {
                    try{
                        Log.e("tag","qq群返回："+qqGroupNum);
                        // The response body is taken as the group key and appended to an already
                        // percent-encoded join-group URL; an empty body means the game has no
                        // group yet.
                        if (!TextUtils.isEmpty(qqGroupNum)) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqGroupNum));
                            // 此Flag可根据具体产品需要自定义，如设置，则在加群界面按返回，返回手Q主界面，不设置，按返回会返回到呼起产品界面
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                mActivity.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_LONG).show();
                            }
                        }else{
                            CommonUtil.showMessage(mActivity,"游戏暂未创建QQ群");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                @Override
                public void onCancel() {
                    Log.e("tag", "请求中断");
                }
            });
        }else {
            Toast.makeText(mActivity, "尚未初始化", Toast.LENGTH_LONG).show();
        }
    }
}

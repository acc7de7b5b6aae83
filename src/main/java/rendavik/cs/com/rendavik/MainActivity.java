/*
 * Hosts the game inside a full-screen WebView. onCreate hides the system bars and reads the game
 * id and channel id. It asks for READ_PHONE_STATE before reading the device id, then builds the
 * layout, sets up the WebView and starts login on the first network-connected callback. The fields
 * gameId, referer and device_imei are shared with the permission callback and with the OAID
 * callback, which reports activation through CSDataUtils.active. The back key, activity results
 * for image upload and payment, and pause/resume forwarding to the WebView and ToutiaoSDKUtils
 * complete the lifecycle.
 */
package rendavik.cs.com.rendavik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

import rendavik.cs.com.rendavik.common.Constants;
import rendavik.cs.com.rendavik.common.http.CSExitCallback;
import rendavik.cs.com.rendavik.http.NetworkChange;
import rendavik.cs.com.rendavik.impl.ImageDowload;
import rendavik.cs.com.rendavik.util.BaiduDataUtils;
import rendavik.cs.com.rendavik.util.CSDataUtils;
import rendavik.cs.com.rendavik.util.CSExitDialog;
import rendavik.cs.com.rendavik.util.CSOAIDCallBack;
import rendavik.cs.com.rendavik.util.ChannelUtil;
import rendavik.cs.com.rendavik.util.DevicesUtil;
import rendavik.cs.com.rendavik.util.KeyBoardListener;
import rendavik.cs.com.rendavik.util.L;
import rendavik.cs.com.rendavik.util.LoginUtils;
import rendavik.cs.com.rendavik.util.OaIdUtils;
import rendavik.cs.com.rendavik.util.OrderUtils;
import rendavik.cs.com.rendavik.util.ScrnFitUtil;
import rendavik.cs.com.rendavik.util.SharedPreferenceUtil;
import rendavik.cs.com.rendavik.util.TTChannelUtils;
import rendavik.cs.com.rendavik.util.ThirdPartyLoginUtils;
import rendavik.cs.com.rendavik.util.ToutiaoSDKUtils;
import rendavik.cs.com.rendavik.util.WebViewUpload;
import rendavik.cs.com.rendavik.util.WebViewUtils;

import java.util.UUID;

public class MainActivity extends Activity {
	/**
	 * Set from the layout in onCreate; it stays null if onCreate returns early on an empty game
	 * id, which is why onResume, onPause and onDestroy check it.
	 */
	private WebView contentWebView = null;
	/**
	 * A new dialog is built on each back press when Constants.ISH5PAGESDK is false; onDestroy
	 * dismisses the last one.
	 */
	private CSExitDialog exitDialog;
	private Window window;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener listener;
	private  TextView tv_fit;
	/**
	 * Time in ms of the last back press that showed the exit hint; at 0, the first press always
	 * shows the hint because the current time exceeds 2000.
	 */
	private long exitTime = 0;
	/**
	 * onRequestPermissionsResult matches on this code to continue device-id setup after the
	 * READ_PHONE_STATE prompt.
	 */
	final int REQUEST_PHONE_STATE = 1;
	private String gameId;
	/**
	 * Channel id from TTChannelUtils, also copied to Constants.CHANNID and passed to login and
	 * activation.
	 */
	private String referer;
	private ImageView iv_welcome;
	/**
	 * Read later inside the OAID callback and when login starts, so it must be set before either
	 * runs.
	 */
	private String device_imei;
	private final int READ_PHONE_REQUEST_CODE = 1;
	/**
	 * Kept so onActivityResult can hand image-picker results (request code 10001) back to it.
	 */
	private WebViewUpload chromeClient;
	//是否打开登录
	private boolean isOpenLogin = false;
	private String channel;
	protected Activity mContext;
	/**
	 * 隐藏状态栏
	 */
	@SuppressLint("NewApi")
	public void hideStatusBar(Activity activity) {

		// With no activity or no window there is nothing to change, so the method returns without
		// effect.
		if (activity == null) {
			return;
		}
		Window window = activity.getWindow();
		if (window == null) {
			return;
		}

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View decorView = window.getDecorView();
		//Hide the status bar.
		int flags = View.SYSTEM_UI_FLAG_FULLSCREEN;
		//Extend the layout to the full screen.
		flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// LAYOUT_STABLE keeps content insets fixed while bars show and hide, so the page does not
		// jump.
		flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		decorView.setSystemUiVisibility(flags);

		// 用于刘海屏手机隐藏状态栏
		WindowManager.LayoutParams attributes = window.getAttributes();
		// layoutInDisplayCutoutMode exists only from API 28; SHORT_EDGES lets the window draw into
		// the cutout area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//刘海屏全屏显示FLAG
			attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}
		// Changes to the attributes object take effect only once they are written back with
		// setAttributes.
		window.setAttributes(attributes);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before getDecorView (in hideStatusBar) installs the decor.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		hideStatusBar(this);
		super.onCreate(savedInstanceState);
		window = getWindow();
		//隐藏状态栏和导航栏（沉浸模式）
		WindowManager.LayoutParams lp = window.getAttributes();
		// Replaces the window's UI flags with hide-navigation, fullscreen and sticky immersive, so
		// bars swiped in hide again on their own.
		lp.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		window.setAttributes(lp);
		//第三方登录
		ThirdPartyLoginUtils.initSDK(this);
		referer = TTChannelUtils.getChannelId(this);
		//百度广告个性化设置
		BaiduDataUtils.setPrivacyStatus();

		Constants.CHANNID = referer;

		// The game id is required; if it is empty, a toast is shown and onCreate returns before
		// any layout is set, leaving contentWebView null.
		gameId = ChannelUtil.loadConfig(this);

		L.e("tag","gameid:"+gameId);

		if (TextUtils.isEmpty(gameId)) {
			Toast.makeText(this,"游戏id不能为空,请在配置中填写",Toast.LENGTH_LONG).show();
			return;
		}
		L.e("tag","渠道id:"+referer);

		//请求手机权限
		if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
				&& ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			//请求权限
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
		}else {
			// This branch runs when the permission is already granted or the target SDK is below
			// M. The device id is read now, and activation is reported once an OAID arrives;
			// otherwise this work waits for onRequestPermissionsResult.
			device_imei = DevicesUtil.getIMEI(this);

			Log.e("tag","设备号："+device_imei);
			OaIdUtils.initOAID(this, new CSOAIDCallBack() {
				@Override
				public void getOAIDSuccess(String oaid) {
					CSDataUtils.active(MainActivity.this,gameId,device_imei,referer,oaid);
				}
			});
		}

		// 今日头条
		ToutiaoSDKUtils.initToutiao(this, referer);

		mContext = this;

		//保持常亮
		keepScreenOn();
		// findViewById below depends on this layout being set first.
		setContentView(R.layout.activity_main);

		KeyBoardListener.getInstance(this).init();

		contentWebView = findViewById(R.id.webview);
		iv_welcome = findViewById(R.id.iv_welcome);
		tv_fit = findViewById(R.id.tv_fit);
		// scrnFitConf uses tv_fit, so it must run after the lookup above.
		scrnFitConf();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// setAcceptThirdPartyCookies exists only from API 21, hence the version check.
			CookieManager.getInstance().setAcceptThirdPartyCookies(contentWebView,true);
		}
		WebViewUtils.getIntance().webviewSetting(contentWebView, this);
		chromeClient=new WebViewUpload(this);
		contentWebView.setWebChromeClient(chromeClient);

		contentWebView.setOnLongClickListener(new ImageDowload(MainActivity.this,contentWebView));

		//登录监听
		NetworkChange.registerReceiver(this, new NetworkChange.NetStateChangeObserver() {
			@Override
			public void onWifiConnect() {
				// isOpenLogin makes login start at most once per activity instance: the first wifi
				// or mobile connect starts it and later callbacks are ignored.
				if (!isOpenLogin){
					LoginUtils.getIntance().startLogin(mContext,iv_welcome,contentWebView,device_imei,referer);
					isOpenLogin = true;
				}
			}

			@Override
			public void onMobileConnect() {
				if (!isOpenLogin){
					LoginUtils.getIntance().startLogin(mContext,iv_welcome,contentWebView,device_imei,referer);
					isOpenLogin = true;
				}
			}

			@Override
			public void onDisconnect() {
				// A disconnect only warns; isOpenLogin is left as is, so reconnecting does not
				// start login again.
				Toast.makeText(MainActivity.this, "当前网络不可用，请重新连接网络!", Toast.LENGTH_LONG).show();
			}
		});

		if (Constants.ISH5PAGESDK){
			// The order query runs only in H5-page SDK mode, with the channel id read again from
			// TTChannelUtils.
			OrderUtils.initOrderQuery(mContext,gameId,TTChannelUtils.getChannelId(mContext));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("tag","onResume");
		ToutiaoSDKUtils.toutiaoResume(this);
		if (contentWebView!=null) {
			// onResume resumes this WebView; resumeTimers resumes the process-wide layout, parsing
			// and JavaScript timers.
			contentWebView.onResume();
			contentWebView.resumeTimers();
		}
	}

	@Override
	public void onStop() {
		Log.e("tag","stop");
		super.onStop();
	}

	private void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持常亮
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key down is consumed (returns true); every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (Constants.ISH5PAGESDK){
				// Example: a first press at t=10000 gives 10000-0>2000, so the hint shows and
				// exitTime becomes 10000. A press at 11500 gives 1500 and finishes the activity;
				// one at 12500 gives 2500 and shows the hint again.
				if (System.currentTimeMillis() - exitTime > 2000) {    //检测2次点击的时间间隔，如果超过2秒的时间间隔，则不执行关闭操作
					Toast.makeText(
							getApplicationContext(),"再按一次退出游戏", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
			}else {
				// Outside H5 mode, each back press creates a new CSExitDialog whose exit callback
				// finishes the activity.
				exitDialog = new CSExitDialog(this);
				exitDialog.setExiCallback(new CSExitCallback() {
					@Override
					public void onExit() {
						finish();
					}
				});
				exitDialog.show();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//百度sdk授权
		BaiduDataUtils.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
		// Request code 0 is the storage request made below; any result for it, granted or not,
		// sets Constants.WRITE_PERMISSION to 1.
		if (requestCode == 0){
			Constants.WRITE_PERMISSION = 1;
		}
		// After the phone-state result, granted or denied, storage permissions are requested if
		// either one is missing, then the device id is resolved.
		if (requestCode == REQUEST_PHONE_STATE) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
				//请求权限
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
			}
			//imei的获取方式
			try {
				device_imei = DevicesUtil.getIMEI(this);
				// A stored randomIMEI takes priority. Otherwise the DevicesUtil value is kept, and
				// only if that is empty is a new id built from a fixed prefix plus a random UUID
				// and saved for later launches.
				Object obj = SharedPreferenceUtil.getPreference(this, "randomIMEI", "");
				if (TextUtils.isEmpty(String.valueOf(obj))) {
					if (TextUtils.isEmpty(device_imei)) {
						StringBuilder deviceId = new StringBuilder();
						// 渠道标志
						deviceId.append("9377").append(
								"-");
						// 随机码
						deviceId.append(UUID.randomUUID().toString());
						device_imei = deviceId.toString();
						SharedPreferenceUtil
								.savePreference(this, "randomIMEI",
										deviceId.toString());
					}
				} else {
					device_imei = String.valueOf(SharedPreferenceUtil.getPreference(this, "randomIMEI", ""));
				}
			} catch (Exception e) {
				// Any exception during lookup or storage falls back to the fixed string shown, so
				// activation still runs.
				device_imei = "XXXX";
			}
			// Activation uses whatever device_imei holds when the OAID arrives.
			OaIdUtils.initOAID(this, new CSOAIDCallBack() {
				@Override
				public void getOAIDSuccess(String oaid) {
					CSDataUtils.active(MainActivity.this,gameId,device_imei,referer,oaid);
				}
			});
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate; the WebView is destroyed only if onCreate
		// got far enough to create it.
		NetworkChange.unRegisterReceiver(this);
		if (contentWebView != null) {
			contentWebView.destroy();
		}
		if(exitDialog!=null){
			exitDialog.dismiss();
			exitDialog=null;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.e("tag","微信支付activity回调");
		/** 返回上传图片 交给WebViewUpload处理 */
		if(requestCode==10001){
			if (chromeClient!=null){
				chromeClient.uploadImgFromSysPhotos(resultCode, intent);
			}
		} else {
			//返回支付结果
			if (intent == null) {
				return;
			}
			String payCode = intent.getStringExtra("resultCode");
			// Success is matched case-insensitively; any other or missing value shows the
			// cancelled toast only when Constants.LOGIN_TYPE is 0.
			if(!TextUtils.isEmpty(payCode)&&payCode.equalsIgnoreCase("success")) {
				Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_LONG).show();
			} else {
				if(Constants.LOGIN_TYPE==0){
					Toast.makeText(MainActivity.this, "支付取消", Toast.LENGTH_LONG).show();
				}
			}
		}
		// Runs for every request code, except when a null intent on a non-upload code has already
		// returned above.
		ThirdPartyLoginUtils.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	protected void onPause() {
		Log.e("tag","onPause");
		super.onPause();
		ToutiaoSDKUtils.toutiaoPause(this);
		if (contentWebView != null) {
			contentWebView.onPause();
		}
	}

	private void scrnFitConf(){
		// tv_fit acts as a spacer: with a cutout of positive height it takes that height and is
		// shown, with height 0 it is hidden, and with no cutout its visibility stays as the layout
		// defines it.
		if (ScrnFitUtil.isExistBang(this)){
			int bangHeight = ScrnFitUtil.gainBangHeight(this);
			if (bangHeight>0) {
				// The cast requires tv_fit's parent to be a LinearLayout.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) tv_fit.getLayoutParams(); //取控件textView当前的布局参数
				linearParams.height = bangHeight;
				tv_fit.setLayoutParams(linearParams);
				tv_fit.setVisibility(View.VISIBLE);
				Log.e("tag","height:"+bangHeight);
			}else{
				tv_fit.setVisibility(View.GONE);
			}
		}
	}

}

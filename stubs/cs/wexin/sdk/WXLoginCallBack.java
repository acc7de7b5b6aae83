package cs.wexin.sdk;

/**
 * Sign-in stand-in (cs.wexin.sdk, not on any registry reached here): the WeChat login answer.
 */
public interface WXLoginCallBack {
    void onWxLoginSuccess(WXUserInfo userInfo);
}

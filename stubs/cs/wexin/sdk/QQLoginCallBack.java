package cs.wexin.sdk;

/**
 * Sign-in stand-in (cs.wexin.sdk, not on any registry reached here): the QQ login answer.
 */
public interface QQLoginCallBack {
    void onResponse(QQInfo qqinfo);

    void onCancel();
}

package cs.wexin.sdk;

/**
 * Sign-in stand-in (cs.wexin.sdk): a QQ login's token.
 */
public class QQInfo {
    private final String access_token;

    public QQInfo(String access_token) {
        this.access_token = access_token;
    }

    public String getAccess_token() {
        return access_token;
    }
}

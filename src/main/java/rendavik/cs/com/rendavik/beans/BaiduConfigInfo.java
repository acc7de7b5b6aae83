/*
 * Mutable holder for an app id, a secret key and a switch flag, each a String with a getter and
 * setter, so the switch is compared as text rather than as a boolean.
 */
package rendavik.cs.com.rendavik.beans;

public class BaiduConfigInfo {
    private String appId;
    private String secret_key;
    private String is_switch;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecret_key() {
        return secret_key;
    }

    public void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    public String getIs_switch() {
        return is_switch;
    }

    public void setIs_switch(String is_switch) {
        this.is_switch = is_switch;
    }
}

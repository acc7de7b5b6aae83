/*
 * Immutable holder for an app id, an app key and a switch flag, all fixed by the constructor; the
 * fields are final and have getters only, so a changed config needs a new instance, and toString
 * prints every field.
 */
package rendavik.cs.com.rendavik.beans;

public class ToutiaoConfigInfo {
    private final String appId;
    private final String appKey;
    private final String is_switch;

    public ToutiaoConfigInfo(String appId, String appKey, String is_switch) {
        this.appId = appId;
        this.appKey = appKey;
        this.is_switch = is_switch;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getIs_switch() {
        return is_switch;
    }

    @Override
    public String toString() {
        return "ToutiaoConfigInfo{appId=" + appId + ", appKey=" + appKey + ", is_switch=" + is_switch + "}";
    }
}

/*
 * Receives the OAID from OaIdUtils, which sends an empty string when none is available.
 */
package rendavik.cs.com.rendavik.util;

public interface CSOAIDCallBack {
    void getOAIDSuccess(String oaid);
}

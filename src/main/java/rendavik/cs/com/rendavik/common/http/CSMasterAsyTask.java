/*
 * Thin wrapper that forwards a string form map unchanged to CSHttpRequestAsyTask; every call makes
 * a new instance, so requests share nothing.
 */
package rendavik.cs.com.rendavik.common.http;

import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.HashMap;

public class CSMasterAsyTask {

    public static CSMasterAsyTask newInstance() {
        return new CSMasterAsyTask();
    }

    public void doPost(String url, HashMap<String, String> params, CSMasterHttpCallBack callBack) {
        CSHttpRequestAsyTask.newInstance().doPost(url, params, callBack);
    }
}

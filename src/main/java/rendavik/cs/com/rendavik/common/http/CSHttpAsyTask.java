/*
 * Converts an Object-valued parameter map into form strings and passes it to CSHttpRequestAsyTask,
 * so the request runs off the main thread and the callback fires on it.
 */
package rendavik.cs.com.rendavik.common.http;

import android.app.Activity;

import rendavik.cs.com.rendavik.http.CSHttpRequestAsyTask;

import java.util.HashMap;
import java.util.Map;

public class CSHttpAsyTask {

    public static CSHttpAsyTask newInstance() {
        return new CSHttpAsyTask();
    }

    public void doPost(Activity activity, String url, Map<String, Object> params, CSMasterHttpCallBack callBack) {
        Map<String, String> form = new HashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf turns a null value into the text null and 5 into 5 before encoding.
            form.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        CSHttpRequestAsyTask.newInstance().doPost(url, form, callBack);
    }
}

/*
 * CSHttpRequestAsyTask calls onResponse with a 200 body, or onCancel on failure, on the main
 * thread.
 */
package rendavik.cs.com.rendavik.common.http;

public interface CSMasterHttpCallBack {
    void onResponse(String result);

    void onCancel();
}

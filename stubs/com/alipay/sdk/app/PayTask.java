package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Billing stand-in for Alipay's PayTask. It answers unpaid (resultStatus 6001, the user left the pay screen);
 * only a test's own call to setAnswer gives another answer. It keeps the last order string it was handed.
 */
public class PayTask {
    private static final String UNPAID = "resultStatus={6001};result={};memo={用户中途取消}";
    private static String answer = UNPAID;
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public static void setAnswer(String result) {
        answer = result == null ? UNPAID : result;
    }

    /**
     * Returns the set answer at once; Alipay's real call opens its pay screen.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        return answer;
    }
}

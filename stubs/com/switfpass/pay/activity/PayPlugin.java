package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.switfpass.pay.bean.RequestMsg;

/**
 * Billing stand-in for the SwiftPass pay SDK's pay screen. unifiedH5Pay starts it for a result; the screen
 * answers unpaid ("resultCode" = "fail"). A test answers paid itself, by handing the caller a result.
 */
public class PayPlugin extends Activity {
    public static final int REQUEST_CODE = 0x3e8;

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(activity, PayPlugin.class);
        intent.putExtra("token_id", msg.getTokenId());
        intent.putExtra("out_trade_no", msg.getOutTradeNo());
        intent.putExtra("trade_type", msg.getTradeType());
        intent.putExtra("money", msg.getMoney());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("resultCode", "fail"));
        finish();
    }
}

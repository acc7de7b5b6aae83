package com.switfpass.pay;

/**
 * Stand-in for the SwiftPass pay SDK (not on any registry reached here): its trade type constant.
 */
public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
}

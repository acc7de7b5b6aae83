/*
 * Holds app-wide settings as public static fields: a channel id and payment channel ids as
 * Strings, a pay-page flag, a login type and a permission answer state, server endpoints, and the
 * order poll interval. The interval of 10000 ms is ten seconds and is boxed as a Long.
 */
package rendavik.cs.com.rendavik.common;

/**
 * 全局常量。地址是普通的静态字段，运行和测试时可以指向本机的服务。
 */
public class Constants {
    //渠道号
    public static String CHANNID = "";
    //是否使用H5支付页面
    public static boolean ISH5PAGESDK = true;
    //存储权限是否已回答
    public static int WRITE_PERMISSION = 0;
    //登录方式 0:账号 1:QQ
    public static int LOGIN_TYPE = 0;

    //支付渠道id
    public static String H5PAGE_WXID = "253";
    public static String GAMEPAGE_WXID = "254";
    public static String H5PAGE_ALIPAYID = "255";
    public static String GAMEPAGE_ALIPAYID = "256";

    //游戏页面
    public static String GAME_URL = "http://wvw.game-portal.example/h5/game.php";
    //支付页面
    public static String PAY_PAGE_URL = "http://wvw.game-portal.example/h5/pay.php";
    //激活上报
    public static String ACTIVE_URL = "http://wvw.game-portal.example/api/active.php";
    //下单
    public static String ALIPAYURL = "http://wvw.game-portal.example/api/pay_order.php";
    //订单查询和上报
    public static String SDK_ORDER_REPORT = "http://wvw.game-portal.example/api/sdk_order.php";
    //订单查询间隔
    public static Long INTERVAL_MILLIS_CHECK_ORDER = 10000L;
}

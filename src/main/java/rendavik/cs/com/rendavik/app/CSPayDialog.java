package rendavik.cs.com.rendavik.app;

/**
 * 支付弹窗，目前支付走WebViewActivity页面
 */
public class CSPayDialog {
}

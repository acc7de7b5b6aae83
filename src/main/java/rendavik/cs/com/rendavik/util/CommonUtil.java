/*
 * Two small helpers: checking for WeChat by its package name, and showing a short toast.
 */
package rendavik.cs.com.rendavik.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class CommonUtil {

    //是否安装微信
    public static boolean isWxInstall(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // this becomes false.
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

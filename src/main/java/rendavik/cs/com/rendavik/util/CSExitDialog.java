/*
 * Builds one exit-confirmation AlertDialog in the constructor and reuses it for every show. Cancel
 * only closes it; the confirm button runs the callback set with setExiCallback, or does nothing if
 * none is set.
 */
package rendavik.cs.com.rendavik.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import rendavik.cs.com.rendavik.common.http.CSExitCallback;

/**
 * 退出游戏确认框
 */
public class CSExitDialog {
    private final AlertDialog dialog;
    private CSExitCallback exitCallback;

    public CSExitDialog(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The callback is read when the button is pressed, so setExiCallback can
                        // be called any time after construction.
                        if (exitCallback != null) {
                            exitCallback.onExit();
                        }
                    }
                })
                .create();
    }

    public void setExiCallback(CSExitCallback callback) {
        this.exitCallback = callback;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

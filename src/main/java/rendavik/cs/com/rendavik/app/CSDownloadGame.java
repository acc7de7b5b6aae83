/*
 * Starts an APK download through the system DownloadManager, so the transfer runs in the system
 * service and shows a notification when done; the activity is the only state and serves as the
 * context for the service, the target folder and the toast.
 */
package rendavik.cs.com.rendavik.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

/**
 * 用系统下载管理器下载游戏APK
 */
public class CSDownloadGame {
    private final Activity activity;

    public CSDownloadGame(Activity activity) {
        this.activity = activity;
    }

    public void getGameUrl(String apkUrl) {
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file goes to the app's external Downloads folder and takes the URL's last path
        // segment as its name, so a URL ending in /files/game.apk is saved as game.apk.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id returned by enqueue is not kept.
        manager.enqueue(request);
        Toast.makeText(activity, "开始下载游戏", Toast.LENGTH_SHORT).show();
    }
}

/*
 * Turns connectivity broadcasts into observer calls for Wi-Fi, mobile or disconnected. One
 * receiver is kept in a static field: registerReceiver creates and registers it, and
 * unRegisterReceiver unregisters and clears it.
 */
package rendavik.cs.com.rendavik.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态监听
 */
public class NetworkChange extends BroadcastReceiver {

    private static NetworkChange receiver;
    private final NetStateChangeObserver observer;

    public interface NetStateChangeObserver {
        void onWifiConnect();

        void onMobileConnect();

        void onDisconnect();
    }

    private NetworkChange(NetStateChangeObserver observer) {
        this.observer = observer;
    }

    public static void registerReceiver(Context context, NetStateChangeObserver observer) {
        // Only the latest receiver is remembered, so call unRegisterReceiver with the same context
        // before registering again.
        receiver = new NetworkChange(observer);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unRegisterReceiver(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                //不是在这个context上注册的
            }
            // The field is cleared even if unregistering threw, so a repeated call does nothing.
            receiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as disconnected, and a
        // connected network that is not Wi-Fi, such as Ethernet, is reported as mobile.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            observer.onDisconnect();
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            observer.onWifiConnect();
        } else {
            observer.onMobileConnect();
        }
    }
}

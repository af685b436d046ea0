/*
 * Reports whether the device currently has a connected default network, and logs which of the two
 * branches was taken.
 */
package se.syletor.android.infrastructure.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import se.syletor.android.application.impl.LogUtil;

public class NetworkUtil {

    /**
     * Returns false both when no active network exists and when one exists but is not connected;
     * the context must supply the connectivity system service.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean hasActiveNetwork = false;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null result only means a default network exists; it counts only while connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            LogUtil.d(NetworkUtil.class, "NO Active Networks");
            hasActiveNetwork = false;
        } else {
            LogUtil.d(NetworkUtil.class, "Active Networks");
            hasActiveNetwork = ni.isConnected();
        }

        return hasActiveNetwork;
    }
}

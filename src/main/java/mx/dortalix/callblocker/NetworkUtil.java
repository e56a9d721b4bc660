/*
 * Asks the system ConnectivityManager for the active network and reports whether it is connected.
 */
package mx.dortalix.callblocker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    // Indica si el dispositivo tiene una red activa conectada
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, as when offline, yields false instead of a null dereference.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}

package info.calvivio.dev.fuelandgarage.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkTools {

    // Check whether an active network is connected
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service can come back null, so this counts as no network rather than throwing.
        NetworkInfo activeNetworkInfoCheck = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // An active network that is only connecting still counts as unavailable.
        return activeNetworkInfoCheck != null && activeNetworkInfoCheck.isConnected();
    }
}

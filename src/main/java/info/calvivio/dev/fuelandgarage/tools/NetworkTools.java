package info.calvivio.dev.fuelandgarage.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;

import java.util.HashMap;
import java.util.Map;

public class NetworkTools {

    // Check whether an active network is connected
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The service can come back null, so this counts as no network rather than throwing.
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // An active network that is only connecting still counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // The Basic auth header of the server API, from the credentials in the preferences; NO_WRAP,
    // since a trailing newline would make the header value illegal
    public static Map<String, String> getAuthHeaders(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        String creds = String.format("%s:%s", SmartHomePreferences.getServerUsername(context), SmartHomePreferences.getServerPassword(context));
        params.put("Authorization", "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP));
        return params;
    }
}

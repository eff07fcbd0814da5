package info.calvivio.dev.fuelandgarage.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import info.calvivio.dev.fuelandgarage.R;

/**
 * Static accessors over the default shared preferences. Each key string has to match the key used
 * by the settings screen.
 */
public class SmartHomePreferences
{

    /**
     * @param context      a context
     */
    public static SharedPreferences getSharedPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the Server Url set from shared preferences
     */
    public static String getServerUrl(Context context)
    {
        SharedPreferences prefs = getSharedPreferences(context);
        String key = "preferences_edittext_server_url";
        // The default comes from a string resource, so it applies only while no value is stored.
        return prefs.getString(key, context.getString(R.string.server_default_url));
    }

    /**
     * Returns the Server Username set from shared preferences
     */
    public static String getServerUsername(Context context)
    {
        SharedPreferences prefs = getSharedPreferences(context);
        String key = "preferences_edittext_server_username";
        return prefs.getString(key, "");
    }

    /**
     * Returns the Server Password set from shared preferences
     */
    public static String getServerPassword(Context context)
    {
        SharedPreferences prefs = getSharedPreferences(context);
        String key = "preferences_edittext_server_password";
        return prefs.getString(key, "");
    }

    /**
     * Returns the default vehicle id set from shared preferences
     */
    public static int getDefaultVehicle(Context context)
    {
        SharedPreferences prefs = getSharedPreferences(context);
        String key = "preferences_default_vehicle";
        String result = prefs.getString(key, "-1");
        // Both a missing key ("-1") and an empty string give -1, which callers treat as "no
        // default". Any other non-numeric text throws NumberFormatException.
        return (result.equals("")) ? -1 : Integer.valueOf(result);
    }

}

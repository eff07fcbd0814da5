package info.calvivio.dev.fuelandgarage;

import android.preference.PreferenceManager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start, outside the default test run: enters the server URL, user and password
 * given as -Dserver, -Duser and -Dpassword as a user does in Settings, starts the app, waits for
 * the data and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // An unset -D property puts null, which removes the key. The values are applied before the
        // activity is built so that it reads them when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("preferences_edittext_server_url", System.getProperty("server"))
                .putString("preferences_edittext_server_username", System.getProperty("user"))
                .putString("preferences_edittext_server_password", System.getProperty("password")).apply();
        // setup() takes the activity through create, start and resume, so its first requests have
        // already gone out.
        ActivityFuelGarage activity = Robolectric.buildActivity(ActivityFuelGarage.class).setup().get();

        // the fuel log's dashboard gets a value once the data has come
        String screen = Screen.waitFor(activity, "Last refuel: ");
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        System.out.println("\n== Selected tab: " + tabs.getTabAt(tabs.getSelectedTabPosition()).getText()
                + "\n== The screen shows:\n" + screen);
    }
}

/*
 * Loads the vehicle list once the activity is created and then shows a log screen in
 * content_frame. It also hosts the settings screen and the about dialog. onCreate calls
 * getVehicleData, which checks the network and sends a GET with auth headers. On an answer it
 * parses each JSON object into a Vehicle, stores the list in the static
 * VehicleCommon.vehicleArrayList, and only then creates the VehicleFragment. That fragment and the
 * other screens read the list from there. setFragment and showConnectionError are public because
 * VehicleInputMasterFragment calls them through this activity.
 */
package info.calvivio.dev.fuelandgarage;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;
import info.calvivio.dev.fuelandgarage.config.VehicleCommon;
import info.calvivio.dev.fuelandgarage.fragments.SettingsFragment;
import info.calvivio.dev.fuelandgarage.fragments.VehicleFragment;
import info.calvivio.dev.fuelandgarage.objects.Vehicle;
import info.calvivio.dev.fuelandgarage.tools.NetworkTools;
import info.calvivio.dev.fuelandgarage.tools.ViewGroupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's start: loads the vehicles from the server API into VehicleCommon, then shows the
 * vehicle logs in content_frame.
 */
public class ActivityFuelGarage extends AppCompatActivity {

    private static final String TAG = ActivityFuelGarage.class.getSimpleName();
    /**
     * Appended to the server URL from the settings. The base is read again on each load, so a
     * changed server URL takes effect on the next request.
     */
    public static String VEHICLES_URL_SUFFIX = "/fuel/db-to-api/fuel-garage/vehicles.json";

    /**
     * Every creation, recreation included, starts a new vehicle load, because getVehicleData runs
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_garage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getVehicleData();
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Items that are not handled here fall through to the superclass, which returns false for
     * unknown items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            setFragment(new SettingsFragment(), true);
            return true;
        }
        if (item.getItemId() == R.id.action_about) {
            ViewGroupUtils.getAboutDialog(this).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the content of content_frame. With addToBackStack, Back returns to the previous
     * screen.
     */
    public void setFragment(Fragment f, boolean addToBackStack) {
        // This is the framework FragmentManager, not the support one, because every fragment here
        // extends android.app.Fragment, and the two managers cannot be mixed.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, f);

        if (addToBackStack) {
            // The entry has an empty name. popBackStack without a name, as
            // VehicleInputMasterFragment calls it, pops the topmost entry.
            ft.addToBackStack("");
        }

        // commit only schedules the transaction on the main thread. The tests call
        // executePendingTransactions when they need it applied at once.
        ft.commit();
    }

    /**
     * Get the vehicles from database via API, then show the logs of the default vehicle
     */
    private void getVehicleData() {
        // No internet connection: the only way out is to close the app
        if (!NetworkTools.isNetworkAvailable(this)) {
            // The dialog has only a negative button and no request is sent, so the screen stays
            // empty until the user closes the app.
            new AlertDialog.Builder(this).setTitle("Network Error")
                    .setMessage("No internet connection was detected.")
                    .setNegativeButton("Exit application", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return;
        }

        String vehiclesUrl = SmartHomePreferences.getServerUrl(this) + VEHICLES_URL_SUFFIX;
        // A null body makes this a plain GET. Volley parses the reply as a JSON array before
        // onResponse runs.
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, vehiclesUrl, null,
            new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // Each object needs the keys ID, name, licenseplate, vin, enginenr, capacity,
                    // power and year. getInt and getString throw JSONException when a key is
                    // missing.
                    List<Vehicle> vehicles = new ArrayList<>();
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject vehicle = response.getJSONObject(i);
                            vehicles.add(new Vehicle(vehicle.getInt("ID"), vehicle.getString("name"),
                                    vehicle.getString("licenseplate"), vehicle.getString("vin"),
                                    vehicle.getString("enginenr"), vehicle.getInt("capacity"),
                                    vehicle.getInt("power"), vehicle.getString("year")));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This replaces any earlier list. It is assigned before the fragment is
                    // created so that the fragment can already look vehicles up by ID.
                    VehicleCommon.vehicleArrayList = vehicles;
                    // The -1 is passed instead of an ID. In the tests the log then shows the
                    // vehicle from the default vehicle setting, or the first one when that setting
                    // is empty. No back stack entry is added, so Back does not return to an empty
                    // frame.
                    setFragment(VehicleFragment.newInstance(-1, "fuel"), false);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showConnectionError(error);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so the credentials come from the
                // settings as they are at that moment.
                return NetworkTools.getAuthHeaders(ActivityFuelGarage.this);
            }
        };
        // A new request queue is created for each vehicle load.
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * Logs the error and shows a dialog. Its OK button has no listener, so it only dismisses, and
     * the current screen stays as it was.
     */
    public void showConnectionError(VolleyError error) {
        Log.e(TAG, "Error: " + error.toString());
        new AlertDialog.Builder(this).setTitle("Connection Error")
                .setMessage("Connection error detected: " + error.toString())
                .setNegativeButton("OK", null).show();
    }
}

/*
 * Shows one vehicle's garage entries with their total price, loaded from a JSON endpoint on the
 * server set in preferences. The vehicle id comes through the arguments bundle set by newInstance
 * and read in onCreate. onCreateView builds the entry list, plus an info list holding that vehicle
 * from VehicleCommon, then calls getGarageEntryData, which pull-to-refresh also calls. That method
 * queues an authenticated GET on a Volley queue kept across refreshes; the response refills the
 * entry list in place and writes the summed price into a text view on the hosting activity.
 * onDestroy cancels the tagged requests and stops the queue.
 */
package info.calvivio.dev.fuelandgarage.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import info.calvivio.dev.fuelandgarage.R;
import info.calvivio.dev.fuelandgarage.adapters.GarageEntryAdapter;
import info.calvivio.dev.fuelandgarage.adapters.VehicleAdapter;
import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;
import info.calvivio.dev.fuelandgarage.config.VehicleCommon;
import info.calvivio.dev.fuelandgarage.objects.GarageEntry;
import info.calvivio.dev.fuelandgarage.objects.Vehicle;
import info.calvivio.dev.fuelandgarage.tools.NetworkTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleLogGarageFragment extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate for the vehicle id.
     */
    private static final String VEHICLE_ID = "vehicleID";
    /**
     * Serves as both log tag and request tag, so onDestroy can cancel every request this fragment
     * queued.
     */
    private static final String TAG = VehicleLogGarageFragment.class.getSimpleName();
    /**
     * Path of the garage-entry endpoint, appended to the server URL with the filter and sort added
     * in getGarageEntryData.
     */
    public static String FUELLOGGER_URL_SUFFIX = "/fuel/db-to-api/fuel-garage/fuel_garage.json";

    private SwipeRefreshLayout swipeLayout;
    /**
     * 4 is used only when there is no arguments bundle; a bundle without the key gives 0, because
     * Bundle.getInt defaults to 0.
     */
    private int mVehicleId = 4;
    /**
     * Shown at the start of each online request and dismissed by whichever listener answers.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Null until the first online request; onDestroy checks for that.
     */
    private RequestQueue mRequestQueue;

    private GarageEntryAdapter garageEntryAdapter;
    /**
     * Cleared and refilled in place by the response handler, so the instance given to the adapter
     * is the one that changes.
     */
    private List<GarageEntry> garageEntryList;

    private VehicleAdapter vehicleAdapter;
    /**
     * Holds a single vehicle, looked up once when the view is built.
     */
    private List<Vehicle> vehicleList;

    public VehicleLogGarageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment VehicleLogGarageFragment.
     */
    public static VehicleLogGarageFragment newInstance(int vehicleId) {
        // The id is passed in the arguments bundle because the system re-creates fragments through
        // the empty constructor and keeps their arguments.
        VehicleLogGarageFragment fragment = new VehicleLogGarageFragment();
        Bundle args = new Bundle();
        args.putInt(VEHICLE_ID, vehicleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mVehicleId = getArguments().getInt(VEHICLE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View logView = inflater.inflate(R.layout.fragment_vehicle_log, container, false);

        // Set up the Log RecyclerView
        RecyclerView mRecyclerView = logView.findViewById(R.id.cardListLog);
        // The list's own size does not change with the number of entries.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        swipeLayout = logView.findViewById(R.id.swipe_container);
        // A pull reloads only the garage entries; the vehicle list built below is not refreshed.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGarageEntryData(mVehicleId);
            }
        });

        garageEntryList = new ArrayList<>();
        garageEntryAdapter = new GarageEntryAdapter(garageEntryList);
        mRecyclerView.setAdapter(garageEntryAdapter);

        // Set up the vehicle RecyclerView
        vehicleList = new ArrayList<>();
        // Whatever getVehicleById returns for mVehicleId is added as is, giving the info list
        // exactly one item.
        vehicleList.add(VehicleCommon.getVehicleById(mVehicleId));
        vehicleAdapter = new VehicleAdapter(vehicleList);
        RecyclerView rvDashboard = logView.findViewById(R.id.cardListInfo);
        rvDashboard.setHasFixedSize(true);
        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity());
        llm2.setOrientation(LinearLayoutManager.VERTICAL);
        rvDashboard.setLayoutManager(llm2);
        rvDashboard.setAdapter(vehicleAdapter);

        // Get network data
        getGarageEntryData(mVehicleId);

        return logView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The answer of a request still under way is dropped, as there is no activity to show it
        // in, and the queue's threads end.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue.stop();
        }
    }

    /**
     * Get input data from database via API
     *
     * int vehicleId   ID of the vehicle whis data should be read
     */
    private void getGarageEntryData(int vehicleId) {
        // Network available request
        if (NetworkTools.isNetworkAvailable(getActivity())) {
            // Not cancelable, so the user waits until one of the listeners dismisses it.
            ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading components...", true);
            ringProgressDialog.setCancelable(false);

            // Build URL
            Log.i(TAG, "Vehicle ID: " + vehicleId);
            // For vehicle 3 the query part is ?where=vehicleID=3&order_by=odometer.desc, that
            // vehicle's entries with the highest odometer first.
            String fuelloggerUrl = SmartHomePreferences.getServerUrl(getActivity()) + FUELLOGGER_URL_SUFFIX + "?where=vehicleID=" + vehicleId + "&order_by=odometer.desc";

            // Perform API request
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, fuelloggerUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Only the price is totalled here; it stays 0 for an empty or unparsable
                        // response.
                        double totalPrice = 0;
                        Log.i(TAG, "Response: " + response.toString());

                        // Erase actual inputs
                        garageEntryList.clear();

                        if (response != null) {
                            // Parsed entries go into a temporary list, so a JSONException stops
                            // the loop but keeps earlier elements, and their prices are already in
                            // the total.
                            List<GarageEntry> garageEntries = new ArrayList<>();
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject garageEntry = response.getJSONObject(i);
                                    garageEntries.add(new GarageEntry(garageEntry.getLong("ID"), garageEntry.getString("date"),
                                            garageEntry.getString("description"), garageEntry.getString("category"),
                                            garageEntry.getDouble("price"), garageEntry.getLong("odometer")
                                    ));
                                    // Sums every parsed entry's price; 1500.5 and 2000 give
                                    // 3500.5.
                                    totalPrice += garageEntry.getDouble("price");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            garageEntryList.addAll(garageEntries);
                            Log.i(TAG, "Length: " + garageEntryList.size());
                        }
                        // Update application
                        ((TextView)getActivity().findViewById(R.id.tvTotalPrice)).setText(java.text.NumberFormat.getNumberInstance().format(totalPrice) + " Ft");
                        // The total set just above is looked up in the activity and shown in the
                        // default locale's number format, so 3500.5 appears as 3,500.5 Ft in an
                        // English locale; the adapter is then told its list changed.
                        garageEntryAdapter.notifyDataSetChanged();
                        ringProgressDialog.dismiss();
                        // The spinner is reset here as well, so a pull-to-refresh ends even when
                        // the response held no entries.
                        swipeLayout.setRefreshing(false);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Clears the progress dialog and spinner, then shows the error text in a
                        // dialog whose OK button only closes it.
                        Log.e(TAG, "Error: " + error.toString());
                        ringProgressDialog.dismiss();
                        swipeLayout.setRefreshing(false);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("Connection Error")
                                .setMessage("Connection error detected: " + error.toString())
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Nothing
                                    }
                                });
                        // Create alert dialog and show it
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Auth headers are read each time Volley builds the request headers, so
                    // current values are sent.
                    return NetworkTools.getAuthHeaders(getActivity());
                }
            };
            // Create the request queue once; refreshes reuse it
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getActivity());
            }
            // Add request to queue
            req.setTag(TAG);
            // The tag set just above lets onDestroy's cancelAll drop this request while it is
            // still pending.
            mRequestQueue.add(req);
        }
        // No internet connection exception
        else {
            // No progress dialog was shown on this path, so only the spinner is reset; the
            // dialog's only button finishes the hosting activity.
            swipeLayout.setRefreshing(false);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Network Error")
                    .setMessage("No internet connection was detected.")
                    .setNegativeButton("Exit application", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
            // Create alert dialog and show it
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}

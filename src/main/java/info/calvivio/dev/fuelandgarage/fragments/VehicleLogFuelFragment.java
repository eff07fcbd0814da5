/*
 * Shows one vehicle's fuel log as a list of entries with totals, loaded from a JSON endpoint on
 * the server set in preferences. The vehicle id reaches the fragment through the arguments bundle
 * that newInstance fills and onCreate reads. onCreateView builds both RecyclerViews and calls
 * getFuelEntryData, which pull-to-refresh also calls. That method queues an authenticated GET on a
 * Volley queue kept across refreshes. The response handler refills the list the entry adapter was
 * given, sets consumptions and writes the totals into text views on the hosting activity;
 * onDestroy cancels the tagged requests and stops the queue.
 */
package info.calvivio.dev.fuelandgarage.fragments;

import android.app.AlertDialog;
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
import info.calvivio.dev.fuelandgarage.adapters.FuelEntryAdapter;
import info.calvivio.dev.fuelandgarage.adapters.FuelStatAdapter;
import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;
import info.calvivio.dev.fuelandgarage.objects.FuelEntry;
import info.calvivio.dev.fuelandgarage.tools.NetworkTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleLogFuelFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the vehicle id and onCreate reads it back.
     */
    private static final String VEHICLE_ID = "vehicleID";
    /**
     * Used both as the log tag and as the request tag, so onDestroy's cancelAll(TAG) reaches every
     * request this fragment queued.
     */
    private static final String TAG = VehicleLogFuelFragment.class.getSimpleName();
    /**
     * Endpoint path appended to the server URL from preferences; getFuelEntryData adds the vehicle
     * filter and sort order after it.
     */
    public static String FUELLOGGER_URL_SUFFIX = "/fuel/db-to-api/fuel-garage/fuel_log.json";

    private SwipeRefreshLayout swipeLayout;
    /**
     * Stays -1 only when the fragment is created without an arguments bundle; that value is then
     * sent as the vehicle filter.
     */
    private int mVehicleId = -1;
    /**
     * Replaced at the start of each online request and dismissed by whichever listener answers.
     */
    private ProgressDialog ringProgressDialog;
    /**
     * Created on the first online request, so it is null until then; onDestroy checks for that.
     */
    private RequestQueue mRequestQueue;

    private FuelEntryAdapter fuelEntryAdapter;
    /**
     * The response handler clears and refills this instance in place rather than assigning a new
     * list, so the list handed to the adapter in onCreateView is the one that gets filled.
     */
    private List<FuelEntry> fuelEntryList;

    private FuelStatAdapter fuelStatAdapter;

    public VehicleLogFuelFragment() {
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
     * @return A new instance of fragment VehicleLogFuelFragment.
     */
    public static VehicleLogFuelFragment newInstance(int vehicleId) {
        // The id travels in the arguments bundle instead of a constructor parameter, since the
        // system re-creates fragments through the empty constructor and keeps their arguments.
        VehicleLogFuelFragment fragment = new VehicleLogFuelFragment();
        Bundle args = new Bundle();
        args.putInt(VEHICLE_ID, vehicleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so a bundle without the id gives
            // vehicle 0 rather than -1.
            mVehicleId = getArguments().getInt(VEHICLE_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View logView = inflater.inflate(R.layout.fragment_vehicle_log, container, false);

        // Set up the Log RecyclerView
        RecyclerView mRecyclerView = logView.findViewById(R.id.cardListLog);
        // The RecyclerView's own size does not depend on how many entries the adapter holds.
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(llm);

        // Set up pull-to-refresh
        swipeLayout = logView.findViewById(R.id.swipe_container);
        // A pull reloads the same vehicle; the spinner is turned off by either listener or by the
        // offline branch.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFuelEntryData(mVehicleId);
            }
        });

        // A fresh list and adapter are made each time the view is built, and the response handler
        // fills this list.
        fuelEntryList = new ArrayList<>();
        fuelEntryAdapter = new FuelEntryAdapter(fuelEntryList);
        mRecyclerView.setAdapter(fuelEntryAdapter);

        // Set up the Statistics RecyclerView
        RecyclerView rvLogStat = logView.findViewById(R.id.cardListInfo);
        rvLogStat.setHasFixedSize(true);
        LinearLayoutManager llmLogStat = new LinearLayoutManager(getActivity());
        llmLogStat.setOrientation(LinearLayoutManager.VERTICAL);
        rvLogStat.setLayoutManager(llmLogStat);

        // The statistics adapter is built without data and is not updated by the response handler
        // below.
        fuelStatAdapter = new FuelStatAdapter();
        rvLogStat.setAdapter(fuelStatAdapter);

        // First load, run on every view creation, so a re-created view fetches again.
        getFuelEntryData(mVehicleId);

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
    private void getFuelEntryData(int vehicleId) {
        // Network available request
        if (NetworkTools.isNetworkAvailable(getActivity())) {
            // Indeterminate and not cancelable, so the user waits until the success or error
            // listener dismisses it.
            ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading components...", true);
            ringProgressDialog.setCancelable(false);

            // Build URL
            Log.i(TAG, "Vehicle ID: " + vehicleId);
            // For vehicle 3 the query part is ?where=vehicleID=3&order_by=odometer.desc, asking
            // for that vehicle's entries with the highest odometer first.
            String fuelloggerUrl = SmartHomePreferences.getServerUrl(getActivity()) + FUELLOGGER_URL_SUFFIX + "?where=vehicleID=" + vehicleId + "&order_by=odometer.desc";

            // Perform API request
            JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, fuelloggerUrl, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Running totals for the dashboard; lastRefuel keeps its epoch default and
                        // lastOdometer 0 when no entry has a positive odometer.
                        double totalFuelAmmount = 0;
                        double totalPrice = 0;
                        long lastOdometer = 0;
                        String lastRefuel = "1970-01-01";
                        Log.i(TAG, "Response: " + response.toString());

                        // Erase actual inputs
                        fuelEntryList.clear();

                        if (response != null) {
                            // Entries go into a temporary list first, so a JSONException stops the
                            // loop but still keeps the elements parsed before it, and the totals
                            // already include them.
                            List<FuelEntry> fuelEntries = new ArrayList<>();
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject fuelEntry = response.getJSONObject(i);
                                    fuelEntries.add(new FuelEntry(fuelEntry.getLong("ID"), fuelEntry.getString("date"),
                                            fuelEntry.getLong("odometer"), fuelEntry.getDouble("fuelfilled"),
                                            fuelEntry.getDouble("price")));
                                    totalFuelAmmount += fuelEntry.getDouble("fuelfilled");
                                    totalPrice += fuelEntry.getDouble("price");
                                    // Picks the highest odometer whatever the server's order; with
                                    // odometers 1500 then 1200, lastOdometer is 1500 and
                                    // lastRefuel that entry's date, and on a tie the first one
                                    // seen wins.
                                    if (lastOdometer < fuelEntry.getLong("odometer")) {
                                        lastOdometer = fuelEntry.getLong("odometer");
                                        lastRefuel = fuelEntry.getString("date");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            fuelEntryList.addAll(fuelEntries);
                            Log.i(TAG, "Length: " + fuelEntryList.size());

                            // Consumptions are set on the list only with two or more entries; an
                            // empty or single-entry result stays as parsed.
                            if (fuelEntryList.size() > 1) {
                                FuelEntry.setConsumptions(fuelEntryList);
                            }
                        }

                        // Update application
                        fuelEntryAdapter.notifyDataSetChanged();
                        // These views are looked up in the activity, not in this fragment's view;
                        // any failure here is caught, so the dialog and spinner below are still
                        // cleared. The fuel total is cast to int first, so 45.8 shows as 45, while
                        // the price keeps up to three decimals in the default locale's number
                        // format.
                        try {
                            ((TextView) getActivity().findViewById(R.id.dashboard_totalAmmount)).setText(getString(R.string.dashboard_text_totalFuelAmmount) + " " + java.text.NumberFormat.getNumberInstance().format((int) totalFuelAmmount) + " l");
                            ((TextView) getActivity().findViewById(R.id.dashboard_totalPrice)).setText(getString(R.string.dashboard_text_totalPrice) + " " + java.text.NumberFormat.getNumberInstance().format(totalPrice) + " Ft");
                            ((TextView) getActivity().findViewById(R.id.dashboard_lastOdometer)).setText(getString(R.string.dashboard_text_lastOdometer) + " " + java.text.NumberFormat.getNumberInstance().format(lastOdometer) + " km");
                            ((TextView) getActivity().findViewById(R.id.dashboard_lastRefuel)).setText(getString(R.string.dashboard_text_lastRefuel) + " " + lastRefuel);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // Both cleanup calls run on success, including after an empty or partly
                        // parsed response.
                        ringProgressDialog.dismiss();
                        swipeLayout.setRefreshing(false);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Does the same cleanup as the success path, then shows the error text in
                        // a dialog whose OK button only closes it.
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
                    // Auth headers are fetched again each time Volley asks, so the values current
                    // at sending time are used.
                    return NetworkTools.getAuthHeaders(getActivity());
                }
            };
            // Create the request queue once; refreshes reuse it
            if (mRequestQueue == null) {
                mRequestQueue = Volley.newRequestQueue(getActivity());
            }
            // Add request to queue
            req.setTag(TAG);
            // The tag set just above lets onDestroy's cancelAll drop this request if it is still
            // pending.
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

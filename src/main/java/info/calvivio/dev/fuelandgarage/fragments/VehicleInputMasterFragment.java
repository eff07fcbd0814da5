/*
 * Holds the form for a new fuel or garage entry of one vehicle. newInstance stores the vehicle ID
 * and the entry type in the arguments, and onCreate reads them back. onCreateView inflates the
 * form, prefills today's date, shows only the fields of the type and wires Save to saveEntry.
 * saveEntry marks empty required fields, builds the JSON body and POSTs it. On success it replaces
 * the screen with that vehicle's log of the same type; on failure it shows the activity's error
 * dialog. The host must be an ActivityFuelGarage, because saveEntry casts getActivity() to it.
 */
package info.calvivio.dev.fuelandgarage.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import info.calvivio.dev.fuelandgarage.ActivityFuelGarage;
import info.calvivio.dev.fuelandgarage.R;
import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;
import info.calvivio.dev.fuelandgarage.config.VehicleCommon;
import info.calvivio.dev.fuelandgarage.tools.NetworkTools;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The input screen of a new fuel or garage entry of one vehicle. Saving sends it to the server
 * API and goes back to that vehicle's log.
 */
public class VehicleInputMasterFragment extends Fragment
{

    /**
     * These are the keys in the arguments Bundle. The framework restores arguments when it
     * recreates a fragment, so the values survive recreation.
     */
    private static final String ARG_VEHICLE_ID = "vehicleID";
    private static final String ARG_LOG_TYPE = "logType";

    /**
     * Set in onCreate. Both are used for the POST body and URL and for the screen shown after
     * saving.
     */
    private int mVehicleId;
    private String mLogType;

    /**
     * Assigned in onCreateView and read by saveEntry. That is why saving can happen only after the
     * view exists.
     */
    private EditText dateInput;
    private EditText odometerInput;
    private EditText fuelAmountInput;
    private EditText descriptionInput;
    private EditText categoryInput;
    private EditText priceInput;

    /**
     * type "fuel" makes a fuel entry, "garage" a garage entry.
     */
    public static VehicleInputMasterFragment newInstance(int vehicleId, String type)
    {
        // The fragment keeps its no-arg constructor because the framework recreates fragments
        // through it. The values go through setArguments instead.
        VehicleInputMasterFragment fragment = new VehicleInputMasterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VEHICLE_ID, vehicleId);
        args.putString(ARG_LOG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is non-null only when the fragment was made through newInstance.
        mVehicleId = getArguments().getInt(ARG_VEHICLE_ID);
        mLogType = getArguments().getString(ARG_LOG_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_vehicle_input, container, false);

        dateInput = view.findViewById(R.id.input_date);
        odometerInput = view.findViewById(R.id.input_odometer);
        fuelAmountInput = view.findViewById(R.id.input_fuel_amount);
        descriptionInput = view.findViewById(R.id.input_description);
        categoryInput = view.findViewById(R.id.input_category);
        priceInput = view.findViewById(R.id.input_price);

        // The shared formatter is used, so the default date has the same format as other dates in
        // the app. The tests look for today's date in this format.
        dateInput.setText(VehicleCommon.dateFormatter.format(new Date()));

        //Only the fields of this entry type are shown:
        fuelAmountInput.setVisibility(isFuelEntry() ? View.VISIBLE : View.GONE);
        // GONE also removes the space of the hidden fields. A fuel form shows the amount but no
        // description or category; a garage form shows the reverse.
        descriptionInput.setVisibility(isFuelEntry() ? View.GONE : View.VISIBLE);
        categoryInput.setVisibility(isFuelEntry() ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.input_save).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveEntry();
            }
        });

        return view;
    }

    private boolean isFuelEntry()
    {
        // Any type other than "fuel" counts as a garage entry. mLogType must not be null, or
        // equals throws.
        return mLogType.equals("fuel");
    }

    private static String text(EditText input)
    {
        // Trimming makes a field that holds only spaces count as empty in saveEntry.
        return input.getText().toString().trim();
    }

    /**
     * Sends the entry to the table that the matching log reads; an empty field gets an error and
     * nothing is sent.
     */
    private void saveEntry()
    {
        // Date, odometer and price are required for both types. Fuel entries also need the amount;
        // garage entries also need the description and category.
        List<EditText> fields = isFuelEntry()
                ? Arrays.asList(dateInput, odometerInput, fuelAmountInput, priceInput)
                : Arrays.asList(dateInput, odometerInput, descriptionInput, categoryInput, priceInput);
        // The loop checks every field instead of stopping at the first empty one, so all missing
        // fields are marked at once. For example, with only odometer and price filled on a
        // prefilled fuel form, only the amount gets "Required".
        boolean complete = true;
        for (EditText field : fields)
        {
            if (TextUtils.isEmpty(text(field)))
            {
                field.setError("Required");
                complete = false;
            }
        }
        if (!complete)
        {
            return;
        }

        // Odometer is parsed to a long, and price and fuel amount to doubles, so the JSON carries
        // numbers, not strings. For example "22500" becomes 22500.0.
        JSONObject entry = new JSONObject();
        try
        {
            entry.put("vehicleID", mVehicleId);
            entry.put("date", text(dateInput));
            entry.put("odometer", Long.parseLong(text(odometerInput)));
            entry.put("price", Double.parseDouble(text(priceInput)));
            if (isFuelEntry())
            {
                entry.put("fuelfilled", Double.parseDouble(text(fuelAmountInput)));
            }
            else
            {
                entry.put("description", text(descriptionInput));
                entry.put("category", text(categoryInput));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Captured as final so that the Volley callbacks below can use the activity after
        // saveEntry returns.
        final ActivityFuelGarage activity = (ActivityFuelGarage) getActivity();
        // The suffix comes from the log fragment of the same type. A fuel entry goes to the fuel
        // log's endpoint and a garage entry to the garage log's.
        String url = SmartHomePreferences.getServerUrl(activity) + (isFuelEntry()
                ? VehicleLogFuelFragment.FUELLOGGER_URL_SUFFIX : VehicleLogGarageFragment.FUELLOGGER_URL_SUFFIX);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, entry,
            new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    //Back to the log of this vehicle and type, which loads the new entry:
                    activity.getFragmentManager().popBackStack();
                    // The type is passed on, so a saved garage entry comes back to the garage tab,
                    // as the tests check with tab position 1. No back stack entry is added.
                    activity.setFragment(VehicleFragment.newInstance(mVehicleId, mLogType), false);
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // The form stays on screen with its text, so Save can be pressed again.
                    activity.showConnectionError(error);
                }
            }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return NetworkTools.getAuthHeaders(activity);
            }
        };
        // Volley delivers both callbacks on the main thread, so they may change fragments
        // directly.
        Volley.newRequestQueue(activity).add(req);
    }
}

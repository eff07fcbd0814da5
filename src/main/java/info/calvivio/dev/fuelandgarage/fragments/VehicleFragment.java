package info.calvivio.dev.fuelandgarage.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import info.calvivio.dev.fuelandgarage.ActivityFuelGarage;
import info.calvivio.dev.fuelandgarage.R;
import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;
import info.calvivio.dev.fuelandgarage.config.VehicleCommon;
import info.calvivio.dev.fuelandgarage.objects.Vehicle;

/**
 * Hosts the fuel and garage log tabs, and puts a vehicle spinner into the activity toolbar. The
 * chosen tab and vehicle decide which log fragment fills vehicle_content.
 */
public class VehicleFragment extends Fragment
{

    private static final String TAG = "VehicleFragment";

    private static final String ARG_VEHICLE_ID = "vehicleID";
    private static final String ARG_LOG_TYPE = "logType";

    private TabLayout tabLayout;

    private int mVehicleId;
    private String mLogType;

    private Toolbar toolbar;
    private Spinner spinnerView;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }


    /**
     * A negative vehicleId means "use the default from preferences". logType "garage" opens the
     * garage tab; any other value opens the fuel tab.
     */
    public static VehicleFragment newInstance(int vehicleId, String logType)
    {
        VehicleFragment fragment = new VehicleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_VEHICLE_ID, vehicleId);
        args.putString(ARG_LOG_TYPE, logType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mVehicleId = getArguments().getInt(ARG_VEHICLE_ID);
            mLogType = getArguments().getString(ARG_LOG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment:
        View view = inflater.inflate(R.layout.fragment_vehicle, container, false);

        //Set the tabs:
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Fuel Log"));
        tabLayout.addTab(tabLayout.newTab().setText("Garage Log"));

        //Set the gravity of the tabs:
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        //Set the selected tab - based on the log type:
        TabLayout.Tab selectedTab = tabLayout.getTabAt((mLogType.equals("garage")) ? 1 : 0);

        if (selectedTab != null)
        {
            selectedTab.select();
        }

        //Listener for a tab change:
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                loadContent();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        toolbar = getActivity().findViewById(R.id.toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null)
        {
            spinnerView = new Spinner(actionBar.getThemedContext());
            actionBar.setDisplayShowTitleEnabled(false);
        }
        else
        {
            spinnerView = new Spinner(getActivity().getBaseContext());
        }

        //Sets the spinner adapter with the vehicle list:
        ArrayAdapter<Vehicle> adapterSpinner = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_layout, VehicleCommon.vehicleArrayList);
        adapterSpinner.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerView.setAdapter(adapterSpinner);

        //Listener for Spinner change - on mVehicleID change:
        spinnerView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                loadContent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // An explicit ID takes priority over the saved default. An ID not found in the list falls
        // back to position 0.
        if (mVehicleId >= 0)
        {
            //if given -> Set the Vehicle ID from the input:
            spinnerView.setSelection(findVehicleInSpinner(spinnerView, mVehicleId));
        }
        else
        {
            //Set the Default Vehicle ID from Preferences:
            int tmpVehicleId = SmartHomePreferences.getDefaultVehicle(getActivity());

            if (tmpVehicleId >= 0)
            {
                mVehicleId = tmpVehicleId;
                spinnerView.setSelection(findVehicleInSpinner(spinnerView, mVehicleId));
            }
        }

        //Add the spinner to the toolbar - at the top:
        toolbar.addView(spinnerView, 0);

        //FAB initialize
        FloatingActionButton fab = view.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                loadNewInputFragment();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Undoes the toolbar changes from onCreateView when its view goes: removes the spinner and
        // brings back the title.
        toolbar.removeView(spinnerView);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    protected void setFragment(Fragment f)
    {
        setFragment(f, false);
    }

    /**
     * Always replaces the content of vehicle_content. With addToBackStack, Back returns to the
     * previous log.
     */
    protected void setFragment(Fragment f, boolean addToBackStack)
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.vehicle_content, f);

        if (addToBackStack)
        {
            ft.addToBackStack("");
        }

        ft.commit();
    }

    public int getSelectedVehicleId()
    {
        // The spinner must have a selection. The cast assumes its adapter holds Vehicle items.
        return ((Vehicle) spinnerView.getSelectedItem()).getId();
    }

    private void loadContent()
    {
        // With no vehicle there is no log to show
        if (spinnerView.getSelectedItem() == null)
        {
            return;
        }
        if (tabLayout.getSelectedTabPosition() == 0)
        {
            setFragment(VehicleLogFuelFragment.newInstance(getSelectedVehicleId()));
        }
        else
        {
            setFragment(VehicleLogGarageFragment.newInstance(getSelectedVehicleId()));
        }
    }

    /**
     * Opens the input screen for the selected vehicle through the activity, added to the back
     * stack. The current tab decides whether it is a "fuel" or a "garage" entry.
     */
    private void loadNewInputFragment()
    {
        // With no vehicle there is nothing to add an entry to
        if (spinnerView.getSelectedItem() == null)
        {
            return;
        }
        ((ActivityFuelGarage) getActivity()).setFragment(
                VehicleInputMasterFragment.newInstance(getSelectedVehicleId(),
                        (tabLayout.getSelectedTabPosition() == 0) ? "fuel" : "garage"),true);
    }

    /**
     * Helper method to find the vehicle from the input id (at the spinner)
     *
     * @param sp Spinner
     * @param id int id
     * @return the selected position, or 0 if not found
     */
    public static int findVehicleInSpinner(Spinner sp, int id)
    {
        //Iterate throughout the spinner items:
        for (int i = 0; i < sp.getAdapter().getCount(); i++)
        {
            //If a vehicle has the asked Id, return immediately:
            if (((Vehicle) sp.getItemAtPosition(i)).getId() == id)
            {
                return i;
            }
        }

        // Position 0 when nothing matches, which also selects the first vehicle.
        return 0;
    }

}

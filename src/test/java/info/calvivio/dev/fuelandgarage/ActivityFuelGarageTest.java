/*
 * Runs the app's screens under Robolectric against a StubServer filled from DATA. setUp starts a
 * new server and writes the settings, and tearDown closes it. Each test builds the activity, uses
 * Screen.waitFor to wait for a text on screen, then clicks, types or selects and checks the screen
 * text again. The helpers set preferences, trigger a pull-to-refresh, count toolbar spinners and
 * Volley threads, and fill in settings dialogs.
 */
package info.calvivio.dev.fuelandgarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkDispatcher;
import com.google.android.material.tabs.TabLayout;

import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;
import info.calvivio.dev.fuelandgarage.config.VehicleCommon;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The jobs of the app, each through ActivityFuelGarage against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ActivityFuelGarageTest {

    /**
     * There are two vehicles. Vehicle 1 has fuel entries at 1000 and 1500 km with 40 l each
     * (18000.4 and 20000 Ft) and garage entries of 30000.9 and 12000.5 Ft. Vehicle 2 has one fuel
     * entry of 30 l at 5000 km.
     */
    private static final String DATA = ""
            + "INSERT INTO vehicles VALUES (1, 'Alpha', 'AAA-111', 'VIN1', 'EN1', 1598, 85, 2010);\n"
            + "INSERT INTO vehicles VALUES (2, 'Beta', 'BBB-222', 'VIN2', 'EN2', 1995, 110, 2015);\n"
            + "INSERT INTO fuel_log VALUES (1, 1, '2026-10-01', 1000, 40, 18000.4);\n"
            + "INSERT INTO fuel_log VALUES (2, 1, '2026-10-15', 1500, 40, 20000);\n"
            + "INSERT INTO fuel_log VALUES (3, 2, '2026-11-01', 5000, 30, 15000);\n"
            + "INSERT INTO fuel_garage VALUES (1, 1, '2026-09-01', 900, 'Oil change', 'Service', 30000.9);\n"
            + "INSERT INTO fuel_garage VALUES (2, 1, '2026-10-20', 1400, 'Tyres', 'Tyres', 12000.5);\n";

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so entries posted in one test do not show up in the next.
        server = new StubServer(DATA);
        context = RuntimeEnvironment.getApplication();
        // The default vehicle is 1. Some tests overwrite this before starting the activity.
        setPreferences(server.url, StubServer.PASSWORD, "1");
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * These are the keys SmartHomePreferences reads, as the settings test confirms. apply updates
     * the in-memory values at once, so the next read already sees them.
     */
    private void setPreferences(String url, String password, String defaultVehicle) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("preferences_edittext_server_url", url)
                .putString("preferences_edittext_server_username", StubServer.USER)
                .putString("preferences_edittext_server_password", password)
                .putString("preferences_default_vehicle", defaultVehicle).apply();
    }

    private ActivityFuelGarage start() {
        // setup takes the activity through create, start and resume, so the vehicle request is
        // already sent when this returns.
        return Robolectric.buildActivity(ActivityFuelGarage.class).setup().get();
    }

    private void refresh(ActivityFuelGarage activity) throws Exception {
        // a pull on the list calls the listener that the log fragment registered
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_container))).onRefresh();
    }

    /**
     * Counts only direct Spinner children of the toolbar. The log screens show the vehicle spinner
     * there (1) and the input form shows none (0).
     */
    private int spinnersInToolbar(ActivityFuelGarage activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int spinners = 0;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            spinners += toolbar.getChildAt(i) instanceof Spinner ? 1 : 0;
        }
        return spinners;
    }

    /**
     * Each new Volley RequestQueue starts its own NetworkDispatcher threads, so a higher count
     * after a refresh would mean that a new queue was made.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /**
     * setText fills the field directly, with no key events.
     */
    private void enter(ActivityFuelGarage activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void startShowsTheDefaultVehicleWithTabsAndFab() throws Exception {
        // With default vehicle 2, the first screen must be Beta's log. Its only entry, 30 l, is
        // what the test waits for.
        setPreferences(server.url, StubServer.PASSWORD, "2");
        ActivityFuelGarage activity = start();

        String screen = Screen.waitFor(activity, "30.0 l");
        assertEquals(2, VehicleCommon.vehicleArrayList.size());
        assertTrue(screen, screen.startsWith("Beta\nFuel Log\nGarage Log\n"));
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertTrue(activity.findViewById(R.id.fab).isShown());
    }

    @Test
    public void fuelLogShowsEachEntryAndTheDashboardTotals() throws Exception {
        // 8.00 l/100km appears only after the consumptions are set: 40 l over 1500 − 1000 = 500 km
        // is 8 l per 100 km. The totals are 40 + 40 = 80 l and 18000.4 + 20000 = 38000.4 Ft.
        String screen = Screen.waitFor(start(), "8.00 l/100km");
        assertTrue(screen, screen.contains("Total fuel: 80 l\nTotal price: 38,000.4 Ft\n"
                + "Last odometer: 1,500 km\nLast refuel: 2026-10-15\n"));
        // newest first: 40 l over the 500 km since the older entry; the oldest has no consumption
        assertTrue(screen, screen.contains("10. 15.\n2026\n40.0 l\n8.00 l/100km\n1,500 km\n500.00 Ft\n20000 Ft\n"));
        // The unit price is 18000.4 / 40 = 450.01 Ft. The whole price is shown rounded as 18000
        // Ft.
        assertTrue(screen, screen.contains("10. 01.\n2026\n40.0 l\n0.00 l/100km\n1,000 km\n450.01 Ft\n18000 Ft\n"));
    }

    @Test
    public void garageTabShowsTheVehicleCardWithItsTotalAndEachEntry() throws Exception {
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "8.00 l/100km");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();

        String screen = Screen.waitFor(activity, "Oil change");
        // The garage total is 30000.9 + 12000.5 = 42001.4 Ft, and the 12000.5 Ft entry is shown
        // rounded as 12001 Ft.
        assertTrue(screen, screen.contains("Alpha [AAA-111]\nVIN: VIN1\nEN: EN1\n1598 cm3 / 85 kW\n2010\n42,001.4 Ft\n"));
        assertTrue(screen, screen.contains("10. 20.\n2026\nTyres\n1,400 km\n12001 Ft\n"));
        assertFalse(screen, screen.contains("l/100km"));
    }

    @Test
    public void anotherVehicleAndPullToRefreshReloadTheLog() throws Exception {
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "8.00 l/100km");
        ((Spinner) ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(0)).setSelection(1);

        String screen = Screen.waitFor(activity, "Total fuel: 30 l");
        assertFalse(screen, screen.contains("20000 Ft"));

        // This posts straight to the stub, so the app learns of it only through the refresh. Beta
        // goes from 5000 to 5600 km with 42 l: 42 × 100 / 600 = 7.00 l/100km, and the total is 30
        // + 42 = 72 l.
        server.request("POST", "fuel_log", "{\"vehicleID\": 2, \"date\": \"2026-12-01\", \"odometer\": 5600, \"fuelfilled\": 42, \"price\": 21000}");
        long dispatchers = volleyThreads();
        refresh(activity);
        Screen.waitFor(activity, "7.00 l/100km");
        Screen.waitFor(activity, "Total fuel: 72 l");
        assertTrue(volleyThreads() <= dispatchers); // the refresh reuses the log's request queue
    }

    @Test
    public void newFuelEntryIsSentAndShownInTheLog() throws Exception {
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "8.00 l/100km");
        // The fuel tab is selected, so the FAB opens a fuel form: the description is hidden and
        // the date is prefilled.
        activity.findViewById(R.id.fab).performClick();
        String screen = Screen.waitFor(activity, "Save");
        assertEquals(0, spinnersInToolbar(activity));
        assertTrue(screen, screen.contains(VehicleCommon.dateFormatter.format(new java.util.Date())));
        assertFalse(activity.findViewById(R.id.input_description).isShown());

        enter(activity, R.id.input_date, "2026-11-20");
        enter(activity, R.id.input_odometer, "2100");
        enter(activity, R.id.input_fuel_amount, "45");
        enter(activity, R.id.input_price, "22500");
        activity.findViewById(R.id.input_save).performClick();

        // 45 l over 2100 − 1500 = 600 km gives 7.50 l/100km, and Alpha's total becomes 80 + 45 =
        // 125 l.
        screen = Screen.waitFor(activity, "7.50 l/100km");
        assertTrue(screen, screen.startsWith("Alpha\nFuel Log\n"));
        assertTrue(screen, screen.contains("Total fuel: 125 l"));
        assertEquals(1, spinnersInToolbar(activity));
    }

    @Test
    public void newGarageEntryIsSentAndShownInTheGarageLogOfThatVehicle() throws Exception {
        // An empty default vehicle makes the log start with the first vehicle, Alpha, which is why
        // the test first waits for its 8.00 l/100km.
        setPreferences(server.url, StubServer.PASSWORD, "");
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "8.00 l/100km");
        ((Spinner) ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(0)).setSelection(1);
        Screen.waitFor(activity, "Total fuel: 30 l");
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Screen.waitFor(activity, "Beta [BBB-222]");
        activity.findViewById(R.id.fab).performClick();
        Screen.waitFor(activity, "Save");
        assertFalse(activity.findViewById(R.id.input_fuel_amount).isShown());

        // The date field is left with its prefilled value, so only the other four required fields
        // are typed.
        enter(activity, R.id.input_odometer, "5200");
        enter(activity, R.id.input_description, "Brake discs");
        enter(activity, R.id.input_category, "Repair");
        enter(activity, R.id.input_price, "61000");
        activity.findViewById(R.id.input_save).performClick();

        String screen = Screen.waitFor(activity, "61,000 Ft");
        assertTrue(screen, screen.startsWith("Beta\nFuel Log\nGarage Log\n"));
        assertTrue(screen, screen.contains("Brake discs"));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void withNoVehiclesTheFabAndTheTabsOpenNothing() throws Exception {
        // With no rows at all the vehicle list is empty. The log still shows its tabs, and the
        // test waits for their text.
        server.close();
        server = new StubServer("");
        setPreferences(server.url, StubServer.PASSWORD, "1");
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "Garage Log");

        activity.findViewById(R.id.fab).performClick();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        String screen = Screen.waitFor(activity, "Garage Log");
        // Neither the FAB nor the garage tab may open the input form while there are no vehicles.
        assertFalse(screen, screen.contains("Save"));
    }

    @Test
    public void leavingTheGarageLogBeforeItsDataComesStopsItsRequest() throws Exception {
        // A controller keeps the activity so that it can be destroyed while the garage request is
        // still out. executePendingTransactions makes the tab's fragment change happen before
        // destroy.
        ActivityController<ActivityFuelGarage> controller = Robolectric.buildActivity(ActivityFuelGarage.class).setup();
        Screen.waitFor(controller.get(), "8.00 l/100km");
        ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        controller.get().getFragmentManager().executePendingTransactions();
        controller.pause().stop().destroy();

        Screen.waitFor(start(), "8.00 l/100km"); // the old garage request's answer is not handled
    }

    @Test
    public void emptyFieldGetsAnErrorAndARefusedSaveShowsConnectionError() throws Exception {
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "8.00 l/100km");
        activity.findViewById(R.id.fab).performClick();
        Screen.waitFor(activity, "Save");
        // The date is prefilled and the amount is left empty, so only the amount must be marked.
        enter(activity, R.id.input_odometer, "2100");
        enter(activity, R.id.input_price, "22500");
        activity.findViewById(R.id.input_save).performClick();
        Screen.waitFor(activity, "Save");

        assertEquals("Required", ((EditText) activity.findViewById(R.id.input_fuel_amount)).getError());
        assertEquals(null, ((EditText) activity.findViewById(R.id.input_price)).getError());
        // The stub's fuel log has no 2100 km entry, which shows that the refused save sent
        // nothing.
        assertFalse(server.request("GET", "fuel_log", null).contains("2100"));

        // The auth headers are built per request, so the changed password makes the next save fail
        // with Connection Error.
        setPreferences(server.url, "wrong", "1");
        enter(activity, R.id.input_fuel_amount, "45");
        activity.findViewById(R.id.input_save).performClick();
        Screen.waitFor(activity, "Connection Error");
    }

    /** Back, as Activity.onBackPressed does it; Robolectric's shadow of it only finishes. */
    private void back(ActivityFuelGarage activity) {
        activity.getFragmentManager().popBackStack();
    }

    /** Types the text into the dialog of the setting at the position, and presses OK. */
    private void enterSetting(ActivityFuelGarage activity, int position, String text) {
        // A click on the list row opens the EditTextPreference dialog, whose text field has the id
        // android.R.id.edit. idle runs the tasks that OK posted, so the value is stored before the
        // next check.
        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(position);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsEnteredFromTheMenuAreWhatTheNextRequestUses() throws Exception {
        // An empty default vehicle makes the first screen show Alpha. The later Beta screen then
        // comes only from the default vehicle entered in the settings.
        setPreferences(server.url, StubServer.PASSWORD, "");
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "8.00 l/100km");
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Screen.waitFor(activity, "Server URL\nUsername\nPassword\nDefault vehicle ID\n");

        enterSetting(activity, 0, server.url + "/moved");
        enterSetting(activity, 3, "2");
        assertEquals(server.url + "/moved", SmartHomePreferences.getServerUrl(activity));
        assertEquals(2, SmartHomePreferences.getDefaultVehicle(activity));
        // Going back to the log sends a request to the moved URL. The stub does not answer it, so
        // the Connection Error dialog appears.
        back(activity);
        Screen.waitFor(activity, "Connection Error");
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Screen.waitFor(activity, "Server URL");
        enterSetting(activity, 0, server.url);
        back(activity);
        // With the URL restored, the log loads Beta, the default vehicle entered earlier in the
        // settings.
        String screen = Screen.waitFor(activity, "Total fuel: 30 l");
        assertTrue(screen, screen.startsWith("Beta\n"));
    }

    @Test
    public void aboutFromTheMenuShowsTheAppTextAndVersion() throws Exception {
        ActivityFuelGarage activity = start();
        Screen.waitFor(activity, "8.00 l/100km");
        shadowOf(activity).clickMenuItem(R.id.action_about);

        // The dialog shows the about text, then the version line, then its OK button.
        Screen.waitFor(activity, activity.getString(R.string.strAboutApp) + "\nv.1.0\nOK\n");
    }

    @Test
    public void noNetworkShowsNetworkErrorAndItsButtonClosesTheApp() throws Exception {
        // Without an active network NetworkTools.isNetworkAvailable reports false, so no request
        // is sent at start.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityFuelGarage activity = start();

        Screen.waitFor(activity, "No internet connection was detected.");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsConnectionError() throws Exception {
        setPreferences(server.url, "wrong", "1");
        ActivityFuelGarage activity = start();

        String screen = Screen.waitFor(activity, "Connection Error");
        // VolleyError's toString starts with its class name, so a refused login shows
        // AuthFailureError in the dialog text.
        assertTrue(screen, screen.contains("AuthFailureError"));
    }
}

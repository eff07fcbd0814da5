/*
 * Checks the helpers that the screen tests rely on: price and litre sums and consumption in
 * FuelEntry, the price sum in GarageEntry, how the default vehicle setting is parsed, lookup by ID
 * in VehicleCommon, and view replacement in ViewGroupUtils. Each test builds its inputs directly,
 * without a server or an activity.
 */
package info.calvivio.dev.fuelandgarage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import info.calvivio.dev.fuelandgarage.config.SmartHomePreferences;
import info.calvivio.dev.fuelandgarage.config.VehicleCommon;
import info.calvivio.dev.fuelandgarage.objects.FuelEntry;
import info.calvivio.dev.fuelandgarage.objects.GarageEntry;
import info.calvivio.dev.fuelandgarage.objects.Vehicle;
import info.calvivio.dev.fuelandgarage.tools.ViewGroupUtils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fuelEntrySumsKeepThePriceFractionsAndConsumptionRunsNewestFirst() {
        // The list is newest first. The prices add up to 10.6 + 10.6 + 5 = 26.2 and the litres to
        // 40 + 30 + 20.5 = 90.5. The tolerance allows for floating point sums.
        List<FuelEntry> entries = Arrays.asList(new FuelEntry(3, "2026-10-20", 1500, 40, 10.6),
                new FuelEntry(2, "2026-10-10", 1500, 30, 10.6), new FuelEntry(1, "2026-10-01", 1000, 20.5, 5));
        assertEquals(26.2, FuelEntry.sumAllPrice(entries), 1e-9);
        // A null list gives 0 instead of throwing.
        assertEquals(0, FuelEntry.sumAllPrice(null), 0);
        assertEquals(90.5, FuelEntry.sumAllFuelLitre(entries), 1e-9);

        // The oldest entry is given 99 first, so that the check after setConsumptions shows the
        // oldest value is left unchanged.
        entries.get(2).setConsumption(99);
        // Each entry gets its litres × 100 divided by the km since the next older entry. The
        // newest has 1500 − 1500 = 0 km, which gives 0.0, and the middle one gets 30 × 100 / 500 =
        // 6.0.
        FuelEntry.setConsumptions(entries);
        assertEquals(0.0, entries.get(0).getConsumption(), 1e-9); // no distance to the next one
        assertEquals(6.0, entries.get(1).getConsumption(), 1e-9); // 30 l over 500 km
        assertEquals(99, entries.get(2).getConsumption(), 1e-9); // the oldest keeps its value
    }

    @Test
    public void garageEntrySumKeepsThePriceFractions() {
        // 19.99 + 5.5 = 25.49, checked with a tolerance because the prices are doubles.
        assertEquals(25.49, GarageEntry.sumAllPrice(Arrays.asList(new GarageEntry(1, "2026-10-01", "Oil", "Service", 19.99, 100),
                new GarageEntry(2, "2026-10-02", "Wipers", "Parts", 5.5, 200))), 1e-9);
        // A list that contains a null element is expected to sum to 0, not to throw.
        assertEquals(0, GarageEntry.sumAllPrice(Arrays.asList(new GarageEntry(1, "2026-10-01", "Oil", "Service", 19.99, 100), null)), 0);
    }

    @Test
    public void defaultVehicleIsMinusOneWhenMissingOrEmpty() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric gives each test fresh preferences, so the key is missing here. A missing or
        // empty value gives -1, and "7" gives 7.
        assertEquals(-1, SmartHomePreferences.getDefaultVehicle(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("preferences_default_vehicle", "").apply();
        assertEquals(-1, SmartHomePreferences.getDefaultVehicle(context));
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("preferences_default_vehicle", "7").apply();
        assertEquals(7, SmartHomePreferences.getDefaultVehicle(context));
    }

    @Test
    public void vehicleIsFoundByIdOnlyInTheLoadedList() {
        // A null list makes the lookup return null instead of throwing.
        VehicleCommon.vehicleArrayList = null;
        assertNull(VehicleCommon.getVehicleById(1));
        Vehicle second = new Vehicle(2, "Beta", "BBB-222", "VIN2", "EN2", 1995, 110, "2015");
        VehicleCommon.vehicleArrayList = Arrays.asList(new Vehicle(1, "Alpha", "AAA-111", "VIN1", "EN1", 1598, 85, "2010"), second);
        // assertSame checks that the stored instance itself is returned, not an equal copy. An ID
        // that is not in the list gives null.
        assertSame(second, VehicleCommon.getVehicleById(2));
        assertNull(VehicleCommon.getVehicleById(3));
    }

    @Test
    public void replaceViewTakesTheSlotOfTheOldViewAndRemoveViewDetaches() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        LinearLayout otherParent = new LinearLayout(context);
        View first = new View(context);
        View old = new View(context);
        View last = new View(context);
        View replacement = new View(context);
        parent.addView(first);
        parent.addView(old);
        parent.addView(last);
        otherParent.addView(replacement);

        // The replacement leaves otherParent and takes index 1, the slot of old, so parent keeps
        // three children and old is left with no parent.
        ViewGroupUtils.replaceView(old, replacement);
        assertSame(replacement, parent.getChildAt(1));
        assertEquals(3, parent.getChildCount());
        assertEquals(0, otherParent.getChildCount());
        assertNull(old.getParent());

        // old no longer has a parent, so nothing is replaced and first stays in parent.
        ViewGroupUtils.replaceView(old, first); // a view with no parent: nothing to replace
        assertSame(parent, first.getParent());

        // removeView detaches the view from its parent, which leaves parent with two children.
        ViewGroupUtils.removeView(last);
        assertNull(last.getParent());
        assertEquals(2, parent.getChildCount());
    }
}

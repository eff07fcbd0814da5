/*
 * Shares a static vehicle list and date formatter. getVehicleById scans linearly and returns the
 * first id match, or null when the list is null, empty or lacks the id.
 */
package info.calvivio.dev.fuelandgarage.config;

import info.calvivio.dev.fuelandgarage.objects.Vehicle;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class VehicleCommon
{

    /*** Fuel & Garage related: ***/

    public static List<Vehicle> vehicleArrayList;
    /**
     * The US locale keeps the digits and separators of the yyyy-MM-dd pattern independent of the
     * device locale.
     */
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static Vehicle getVehicleById(int vehicleId)
    {
        if (vehicleArrayList != null && vehicleArrayList.size() != 0)
        {
            for (int i = 0; i < vehicleArrayList.size(); i++)
            {
                if (vehicleArrayList.get(i).getId() == vehicleId)
                {
                    return vehicleArrayList.get(i);
                }
            }
        }

        return null;
    }

}

/*
 * Holds one refuelling record (a date-time string, an odometer reading, the fuel amount and its
 * price) plus a consumption figure that only setConsumption or setConsumptions fills in. The
 * static helpers work on a list of such entries. Two of them add up prices or amounts.
 * setConsumptions derives each entry's consumption from the odometer gap to the next entry in the
 * list, so it depends on the list order.
 */
package info.calvivio.dev.fuelandgarage.objects;

import java.util.List;

public class FuelEntry {

    private long id;
    private String fuelDateTime;
    private long odometer;
    private double fuelAmount;
    private double fuelPrice;
    /**
     * Stays 0 unless set. setConsumptions never sets it on the last entry of a list, or on any
     * entry of a list with fewer than two entries.
     */
    private double consumption = 0;


    /**
     * The date-time string is stored as given; nothing here parses or checks its format.
     */
    public FuelEntry(long id, String fuelDateTime, long odometer, double fuelAmount, double fuelPrice) {
        this.id = id;
        this.fuelDateTime = fuelDateTime;
        this.odometer = odometer;
        this.fuelAmount = fuelAmount;
        this.fuelPrice = fuelPrice;
    }

    public FuelEntry() {
    }

    public void setConsumption(double consumption){this.consumption=consumption;}

    public double getConsumption(){return this.consumption;}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFuelDateTime() {
        return fuelDateTime;
    }

    public void setFuelDateTime(String fuelDateTime) {
        this.fuelDateTime = fuelDateTime;
    }

    public long getOdometer() {
        return odometer;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }

    public double getFuelPrice() {
        return fuelPrice;
    }

    public void setFuelPrice(double fuelPrice) {
        this.fuelPrice = fuelPrice;
    }

    public double getFuelAmount() {
        return fuelAmount;
    }

    public void setFuelAmount(double fuelAmount) {
        this.fuelAmount = fuelAmount;
    }

    /**
     * Adds into a double, so the fractions of the prices are kept: 10.6 and 10.6 give 21.2.
     */
    public static double sumAllPrice(List<FuelEntry> entryList) {
        double sumPrice = 0;
        try {
            for (FuelEntry iterator : entryList) {
                sumPrice += iterator.getFuelPrice();
            }
        } catch (NullPointerException e) {
            // a missing list or entry yields no sum at all
            sumPrice = 0;
        }
        return sumPrice;
    }

    /**
     * An empty or null list gives 0.0. A null entry ends the loop, and because the catch does not
     * reset the sum, the amounts added before it are returned.
     */
    public static double sumAllFuelLitre(List<FuelEntry> entryList) {
        double sumFuel = 0.0;
        try {
            for (FuelEntry iterator : entryList) {
                sumFuel += iterator.getFuelAmount();
            }
        } catch (NullPointerException e) {
        }
        return sumFuel;
    }


    /**
     * Expects odometers to fall along the list, newest entry first. Entries are changed in place
     * and nothing is returned.
     */
    public static void setConsumptions(List<FuelEntry> entryList) {
        if (entryList.size() >= 2) {
            for (int i = 0; i < entryList.size() - 1; i++) {
                double conDelta = entryList.get(i).getOdometer() - entryList.get(i + 1).getOdometer();
                // A zero or negative gap, from equal or rising odometers, sets 0 rather than
                // dividing by it.
                if (conDelta > 0.0) {
                    // Fuel per 100 distance units: 40 filled at odometer 10500, with the next
                    // entry at 10000, gives 40 / 500 * 100 = 8.0.
                    entryList.get(i).setConsumption(entryList.get(i).getFuelAmount() / conDelta * 100f);
                } else {
                    entryList.get(i).setConsumption(0.0);
                }
            }
        }
    }
}

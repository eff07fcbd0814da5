/*
 * Holds one garage entry (a date-time string, a free-text description, a category, a price and an
 * odometer reading), with a getter and setter for each field. The static sumAllPrice adds up the
 * prices of a list of such entries. It is the only logic here beyond plain storage.
 */
package info.calvivio.dev.fuelandgarage.objects;

import java.util.List;

public class GarageEntry {

    private long id;
    private String garageDateTime;
    private long odometer;
    private String description;
    private String category;
    private double price;

    /**
     * The odometer comes last here, after the price, unlike the field order. Callers must pass the
     * arguments in this order.
     */
    public GarageEntry(long id, String garageDateTime, String description, String category, double price, long odometer) {
        this.id = id;
        this.garageDateTime = garageDateTime;
        this.description = description;
        this.category = category;
        this.price = price;
        this.odometer = odometer;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGarageDateTime() {
        return garageDateTime;
    }

    public void setGarageDateTime(String garageDateTime) {
        this.garageDateTime = garageDateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Each price is added into a double, so the fractions are kept: 19.99 plus 5.50 gives 25.49.
     */
    public static double sumAllPrice(List<GarageEntry> garageEntryList) {
        double sumPrice = 0;
        try {
            // Entry order has no effect on the total, and an empty list leaves it at 0.
            for (GarageEntry iterator : garageEntryList) {
                sumPrice += iterator.getPrice();
            }
        } catch (NullPointerException e) {
            // a missing list or entry yields no sum at all
            sumPrice = 0;
        }
        return sumPrice;
    }

    public long getOdometer() {
        return odometer;
    }

    public void setOdometer(long odometer) {
        this.odometer = odometer;
    }
}

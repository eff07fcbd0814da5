/*
 * Holds one vehicle as read from the vehicles API. All fields are set once in the constructor and
 * only have getters, so a Vehicle does not change after it is built.
 */
package info.calvivio.dev.fuelandgarage.objects;

public class Vehicle {

    private int id;
    private String name;
    private String licensePlate;
    private String vin;
    private String engineNr;
    private int capacity;
    private int power;
    private String year;

    /**
     * The parameters follow the order in which ActivityFuelGarage reads the keys ID, name,
     * licenseplate, vin, enginenr, capacity, power and year.
     */
    public Vehicle(int id, String name, String licensePlate, String vin, String engineNr, int capacity, int power, String year) {
        this.id = id;
        this.name = name;
        this.licensePlate = licensePlate;
        this.vin = vin;
        this.engineNr = engineNr;
        this.capacity = capacity;
        this.power = power;
        this.year = year;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getVin() {
        return vin;
    }

    public String getEngineNr() {
        return engineNr;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getPower() {
        return power;
    }

    /**
     * A String, so setText shows it rather than taking it as a resource ID.
     */
    public String getYear() {
        return year;
    }

    /**
     * What the vehicle spinner shows.
     */
    @Override
    public String toString() {
        return name;
    }
}

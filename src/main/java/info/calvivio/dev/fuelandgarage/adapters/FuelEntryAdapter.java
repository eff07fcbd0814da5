/*
 * Feeds a RecyclerView one card per fuel entry from a list it holds by reference. The constructor
 * runs FuelEntry.setConsumptions over the whole list before any card exists. onCreateViewHolder
 * inflates a card and caches its text views in the holder. onBindViewHolder splits the entry's
 * dash-separated date and writes date, litres, consumption, odometer, unit price and total into
 * those views. getItemCount reads the list size on each call.
 */
package info.calvivio.dev.fuelandgarage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.calvivio.dev.fuelandgarage.R;
import info.calvivio.dev.fuelandgarage.objects.FuelEntry;

import java.text.NumberFormat;
import java.util.List;
import java.util.StringTokenizer;

public class FuelEntryAdapter extends RecyclerView.Adapter<FuelEntryAdapter.FuelEntryViewHolder>
{

    private List<FuelEntry> mFuelEntryList;

    //Constructor:
    public FuelEntryAdapter(List<FuelEntry> fuelEntryList)
    {
        this.mFuelEntryList = fuelEntryList;
        // This runs once on the full list, before RecyclerView can ask for any row, so every row
        // bound later reads its consumption after this call.
        FuelEntry.setConsumptions(fuelEntryList);
    }

    @Override
    public FuelEntryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_row_vehicle_fuel_log, viewGroup, false);
        return new FuelEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FuelEntryViewHolder holder, int position)
    {
        //Get the current object at the desired position:
        FuelEntry fuelEntry = mFuelEntryList.get(position);

        //Get the attributes of the object;
        String dateInput = fuelEntry.getFuelDateTime();
        double fuelAmount = fuelEntry.getFuelAmount();
        double fuelSpent = fuelEntry.getFuelPrice();
        double consumption = fuelEntry.getConsumption();

        //Split the date-time String:
        String day = "";
        String month = "";
        String year = "";
        StringTokenizer st2 = new StringTokenizer(dateInput, "-");

        // Each pass takes three tokens in the order year, day, month. With several triples, the
        // last one wins. A token count that is not a multiple of three makes nextToken throw
        // NoSuchElementException.
        while(st2.hasMoreTokens())
        {
            year = st2.nextToken();
            day = st2.nextToken();
            month = st2.nextToken();
        }

        //Set Text for all the views in this row:
        holder.dayText.setText(day + ". " + month + ".");
        holder.monthText.setText(year);
        holder.fuelAmountText.setText(String.valueOf(fuelAmount) + " l");
        holder.consumptionText.setText(String.format("%.2f", consumption) + " l/100km");
        // Grouping follows the device's default locale, e.g. 123456 shows as "123,456 km" under a
        // US locale.
        holder.odometerText.setText(NumberFormat.getNumberInstance().format(fuelEntry.getOdometer()) + " km");
        // The unit price is the total spent divided by the litres, e.g. 15000 / 40 gives "375.00
        // Ft". With zero litres, the double division yields Infinity or NaN, and that is printed
        // as such.
        holder.fuelPriceText.setText(String.format("%.2f", fuelSpent/fuelAmount) + " Ft");
        holder.fuelSpentText.setText(String.format("%.0f", fuelSpent) + " Ft");
    }

    @Override
    public int getItemCount()
    {
        return mFuelEntryList.size();
    }


    //Basic class for accessing the TextViews which could be modified later:
    public static class FuelEntryViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView monthText;
        protected TextView dayText;
        protected TextView odometerText;
        protected TextView consumptionText;
        protected TextView fuelAmountText;
        protected TextView fuelPriceText;
        protected TextView fuelSpentText;

        //Constructor for this Class:
        public FuelEntryViewHolder(View view)
        {
            super(view);

            //Initialize the TextViews:
            this.monthText = view.findViewById(R.id.calendar_month);
            this.dayText = view.findViewById(R.id.calendar_day);
            this.odometerText = view.findViewById(R.id.odometer);
            this.consumptionText = view.findViewById(R.id.consumption);
            this.fuelAmountText = view.findViewById(R.id.fuel_amount);
            this.fuelPriceText = view.findViewById(R.id.fuel_price);
            this.fuelSpentText = view.findViewById(R.id.fuel_spent);
        }
    }
}

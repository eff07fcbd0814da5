/*
 * Feeds a RecyclerView one card per garage entry from a list it holds by reference.
 * onCreateViewHolder inflates a card and caches its text views in the holder. onBindViewHolder
 * reads the entry at the position, splits its dash-separated date and fills the date, odometer,
 * description and price views. Unlike the fuel adapter, nothing runs over the list up front.
 */
package info.calvivio.dev.fuelandgarage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.calvivio.dev.fuelandgarage.R;
import info.calvivio.dev.fuelandgarage.objects.GarageEntry;

import java.text.NumberFormat;
import java.util.List;
import java.util.StringTokenizer;

public class GarageEntryAdapter extends RecyclerView.Adapter<GarageEntryAdapter.GarageEntryViewHolder>
{

    private List<GarageEntry> garageEntryList;

    //Constructor:
    public GarageEntryAdapter(List<GarageEntry> garageEntryList)
    {
        this.garageEntryList = garageEntryList;
    }

    @Override
    public GarageEntryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_row_vehicle_garage_log, viewGroup, false);
        return new GarageEntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GarageEntryViewHolder holder, int position)
    {
        //Get the current object at the desired position:
        GarageEntry garageEntry = garageEntryList.get(position);

        //Get the attributes of the object;
        String dateTimeInput = garageEntry.getGarageDateTime();
        String description = garageEntry.getDescription();
        double price = garageEntry.getPrice();

        //Split the date-time String:
        String day = "";
        String month = "";
        String year = "";
        StringTokenizer st2 = new StringTokenizer(dateTimeInput, "-");

        // This is the same split as in the fuel list: each pass takes year, day and month, and the
        // last triple wins. A token count that is not a multiple of three makes nextToken throw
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
        holder.garOdometerText.setText(NumberFormat.getNumberInstance().format(garageEntry.getOdometer()) + " km");
        holder.garDescText.setText(description);
        // %.0f rounds to whole units, e.g. 12499.6 shows as "12500 Ft". The number rendering
        // follows the default locale.
        holder.garPriceText.setText(String.format("%.0f", price) + " Ft");
    }

    @Override
    public int getItemCount()
    {
        // The size is read on every call, so rows added to or removed from the shared list appear
        // only after the adapter is notified.
        return garageEntryList.size();
    }

    //Basic class for accessing the TextViews which could be modified later:
    public static class GarageEntryViewHolder extends RecyclerView.ViewHolder
    {
        protected TextView monthText;
        protected TextView dayText;
        protected TextView garOdometerText;
        protected TextView garDescText;
        protected TextView garPriceText;

        //Constructor for this Class:
        public GarageEntryViewHolder(View view)
        {
            super(view);

            //Initialize the TextViews:
            this.monthText = view.findViewById(R.id.calendar_month);
            this.dayText = view.findViewById(R.id.calendar_day);
            this.garOdometerText = view.findViewById(R.id.gar_odometer);
            this.garDescText = view.findViewById(R.id.gar_description);
            this.garPriceText = view.findViewById(R.id.gar_price);
        }
    }

}

/*
 * Shows exactly one card of a fixed statistics layout. getItemCount always returns 1 and
 * onCreateViewHolder inflates the layout. Binding writes nothing, so the card shows only what the
 * layout itself contains.
 */
package info.calvivio.dev.fuelandgarage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import info.calvivio.dev.fuelandgarage.R;

public class FuelStatAdapter extends RecyclerView.Adapter<FuelStatAdapter.SimpleViewHolder>
{

    private static final String TAG = FuelStatAdapter.class.toString();

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int i)
    {
        //Inflate the single static statistics row:
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_row_vehicle_fuel_stat, parent, false);

        return new SimpleViewHolder(itemView);
    }

    @Override
    public int getItemCount()
    {
        return 1;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position)
    {

    }

    /**
     * Holds only the root view; it looks up no child views because nothing is bound.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder
    {

        public SimpleViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}

/*
 * Feeds a RecyclerView one card per vehicle from a list it holds by reference. onCreateViewHolder
 * inflates the card and looks up its text views once per holder. onBindViewHolder fills in the
 * name with the licence plate, the VIN, the engine number, the capacity with power, and the year
 * for the vehicle at the position.
 */
package info.calvivio.dev.fuelandgarage.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.calvivio.dev.fuelandgarage.R;
import info.calvivio.dev.fuelandgarage.objects.Vehicle;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder>
{

    private static final String TAG = VehicleAdapter.class.toString();

    private List<Vehicle> mVehicle;

    public VehicleAdapter(List<Vehicle> vehicle)
    {
        mVehicle = vehicle;
    }

    @Override
    public int getItemCount()
    {
        return mVehicle.size();
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder vehicleViewHolder, int i)
    {
        Vehicle vehicle = mVehicle.get(i);
        // A vehicle named Car with plate XY12 shows as "Car [XY12]". The parts are joined by
        // string concatenation, so a null getter result prints as "null".
        vehicleViewHolder.vName.setText(vehicle.getName() + " [" + vehicle.getLicensePlate() + "]");
        vehicleViewHolder.vVin.setText("VIN: " + vehicle.getVin());
        vehicleViewHolder.vEngineNr.setText("EN: " + vehicle.getEngineNr());
        // Joins two values with their units, e.g. capacity 1598 and power 85 give "1598 cm3 / 85
        // kW".
        vehicleViewHolder.vCapacityPower.setText(vehicle.getCapacity() + " cm3 / " + vehicle.getPower() + " kW");
        vehicleViewHolder.vYear.setText(vehicle.getYear());
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cardview_row_vehicle_garage_stat, viewGroup, false);
        return new VehicleViewHolder(itemView);
    }

    //Basic class for accessing the TextViews which could be modified later:
    public static class VehicleViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The constructor fills these fields once, so binding a recycled row needs no further
         * findViewById calls.
         */
        protected TextView vName;
        protected TextView vVin;
        protected TextView vEngineNr;
        protected TextView vCapacityPower;
        protected TextView vTotalPrice;
        protected TextView vYear;

        //Constructor for this Class:
        public VehicleViewHolder(View view)
        {
            super(view);

            //Initialize the TextViews:
            this.vName = view.findViewById(R.id.tvName);
            this.vVin = view.findViewById(R.id.tvVin);
            this.vEngineNr = view.findViewById(R.id.tvEngineNr);
            this.vCapacityPower = view.findViewById(R.id.tvCapacityPower);
            this.vTotalPrice = view.findViewById(R.id.tvTotalPrice);
            this.vYear = view.findViewById(R.id.tvYear);
        }
    }
}

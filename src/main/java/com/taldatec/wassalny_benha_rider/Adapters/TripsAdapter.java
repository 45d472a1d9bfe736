/*
 * Binds Trip records from a Firebase query into row_trips rows, formatting distance, wait time and
 * money amounts as text with a unit suffix. onCreateViewHolder inflates a row and caches its
 * TextViews in TripsViewHolder, and onBindViewHolder fills them from one Trip. onDataChanged and
 * onError first run the base FirebaseRecyclerAdapter handling, then report true or false to an
 * optional callback set through setOnDataRetrieved.
 */
package com.taldatec.wassalny_benha_rider.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseError;
import com.taldatec.wassalny_benha_rider.R;
import com.taldatec.wassalny_benha_rider.model.Trip;

import java.util.Locale;

public class TripsAdapter extends FirebaseRecyclerAdapter<Trip,TripsAdapter.TripsViewHolder> {
Context context;
    /**
     * Optional listener, null until setOnDataRetrieved is called; its Void return value is
     * ignored.
     */
    Function<Boolean, Void> onDataRetrievedCallback = null;

    public TripsAdapter(Context context, @NonNull FirebaseRecyclerOptions<Trip> options) {
        super(options);
        this.context=context;

    }

    @Override
    protected void onBindViewHolder(@NonNull TripsViewHolder holder, int position, @NonNull Trip trip) {
        holder.date.setText(trip.getDate());
        // Distances above 1000 are shown in kilometres with two decimals (2500 becomes 2.50),
        // while exactly 1000 and below are shown as whole metres.
        if (trip.getTraveledDistance()>1000)
        {
           // Dividing by the float 1000f keeps the fraction; integer division would turn 2500 into
           // 2.
           float distanceInKm=trip.getTraveledDistance()/ 1000f;
            holder.distance.setText(String.format(Locale.ENGLISH,"%1$.2f كم",distanceInKm));
        }
        else
        holder.distance.setText(String.format(Locale.ENGLISH,"%1$d م",trip.getTraveledDistance()));

        // Locale.ENGLISH keeps Western digits and a dot decimal separator whatever the device
        // language; every amount uses the same two-decimal pattern.
        holder.estimatedPayout.setText(String.format(Locale.ENGLISH, " %1$.2f ج.م", trip.getTotalPaymentValue()));

        holder.from.setText(trip.getFrom());
        holder.time.setText(String.format(Locale.ENGLISH,"%1$d ثانية",trip.getWaitTime()));
        holder.to.setText(trip.getTo());
        holder.driverNumber.setText(trip.getDriver());

        holder.walletBefore.setText(String.format(Locale.ENGLISH, " %1$.2f ج.م", trip.getWalletBalanceBefore()));
        holder.walletAfter.setText(String.format(Locale.ENGLISH, " %1$.2f ج.م", trip.getWalletBalanceAfter()));
        holder.cashPayment.setText(String.format(Locale.ENGLISH, " %1$.2f ج.م", trip.getCashPaymentValue()));
        holder.walletPayment.setText(String.format(Locale.ENGLISH, " %1$.2f ج.م", trip.getWalletPaymentValue()));

        holder.newCost.setText(String.format(Locale.ENGLISH, " %1$.2f ج.م", trip.getNewCost()));


    }

    @NonNull
    @Override
    public TripsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_trips, parent, false);

        return new TripsViewHolder(itemView);
    }
    @Override
    public void onDataChanged() {
        super.onDataChanged();

        // The callback is optional, so nothing is reported until setOnDataRetrieved has been
        // called.
        if (onDataRetrievedCallback != null) {
            // True marks a finished load from the database; onError passes false instead.
            onDataRetrievedCallback.apply(true);
        }
    }

    @Override
    public void onError(@NonNull DatabaseError databaseError) {
        super.onError(databaseError);

        if (onDataRetrievedCallback != null) {
            onDataRetrievedCallback.apply(false);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops the reports.
     */
    public void setOnDataRetrieved(Function<Boolean, Void> onDataRetrievedCallback) {
        this.onDataRetrievedCallback = onDataRetrievedCallback;
    }

    /**
     * Looks up each row's TextViews once when the row is inflated, so binding does not repeat
     * findViewById for every item.
     */
    protected static class TripsViewHolder extends RecyclerView.ViewHolder {
        TextView distance;
        TextView basefare;
        TextView estimatedPayout;
        TextView time;
        TextView fee;
        TextView from;
        TextView to;
        TextView date;
        TextView driverNumber;
        TextView walletBefore;
        TextView walletAfter;
        TextView cashPayment;
        TextView walletPayment;
        TextView newCost;


        public TripsViewHolder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.txt_date);
            distance = itemView.findViewById(R.id.txt_distance);
            estimatedPayout = itemView.findViewById(R.id.txt_estimatedPayout);
            from = itemView.findViewById(R.id.txt_from);
            time = itemView.findViewById(R.id.txt_time);
            to = itemView.findViewById(R.id.txt_to);
            driverNumber = itemView.findViewById(R.id.txt_driver);
            walletBefore = itemView.findViewById(R.id.txt_wallet_before);
            walletAfter = itemView.findViewById(R.id.txt_wallet_after);
            cashPayment = itemView.findViewById(R.id.txt_cashPayment);
            walletPayment = itemView.findViewById(R.id.txt_walletPayment);
            newCost = itemView.findViewById(R.id.txt_new_cost);
        }
    }
}

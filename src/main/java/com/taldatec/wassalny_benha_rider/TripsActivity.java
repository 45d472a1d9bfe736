/*
 * Binds a TripsAdapter to the rider's trip history, keyed by the phone of Common's current user,
 * which must be set before this screen opens. The adapter listens to the database only between
 * onStart and onStop. After each delivery of data, the "no trips" text is shown or hidden based on
 * the adapter's item count.
 */
package com.taldatec.wassalny_benha_rider;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Adapters.TripsAdapter;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.Trip;

/**
 * Lists the current rider's trips from TripsHistory/&lt;phone&gt;; a text says when there are none.
 */
public class TripsActivity extends AppCompatActivity {

    private TripsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);
        RecyclerView tripsList = findViewById(R.id.trips_list);
        TextView txtNoTrips = findViewById(R.id.txt_no_trips);
        tripsList.setLayoutManager(new LinearLayoutManager(this));

        FirebaseRecyclerOptions<Trip> options = new FirebaseRecyclerOptions.Builder<Trip>()
                .setQuery(FirebaseDatabase.getInstance().getReference(Common.trip_detail_tbl)
                        .child(Common.getInstantce().getCurrentUser().getPhone()), Trip.class)
                .build();
        adapter = new TripsAdapter(this, options);
        adapter.setOnDataRetrieved(retrieved -> {
            // Uses the adapter's own count, not the callback argument. Zero items show the text
            // and any item hides it.
            txtNoTrips.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            return null;
        });
        tripsList.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopListening in onStop so no database listener stays attached while the
        // screen is hidden.
        adapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adapter.stopListening();
    }
}

/*
 * Seeds two trips under the rider's TripsHistory node, sets that rider as Common's current user,
 * builds TripsActivity with Robolectric and checks that its trips_list shows both trips with their
 * distances formatted.
 */
package com.taldatec.wassalny_benha_rider;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The rider's trip history. */
public class TripsActivityTest extends AppTest {

    private static void trip(String id, int distance) {
        Map<String, Object> trip = new HashMap<>();
        trip.put("driver", "+201100000001");
        trip.put("traveledDistance", distance);
        FirebaseDatabase.getInstance().getReference("TripsHistory").child(RIDER).child(id).setValue(trip);
    }

    @Test
    public void theRidersTripsAreListed() {
        trip("t1", 2500);
        trip("t2", 800);
        User rider = new User();
        rider.setPhone(RIDER);
        Common.getInstantce().setCurrentUser(rider);
        TripsActivity trips = Robolectric.buildActivity(TripsActivity.class).setup().get();
        idle();
        RecyclerView list = trips.findViewById(R.id.trips_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is t1 and row 1 is t2, the key order of the seeded children: 2500 shows as
        // kilometres with two decimals, 800 as whole metres.
        assertEquals("2.50 كم", distanceShown(list, 0));
        assertEquals("800 م", distanceShown(list, 1));
    }

    private static String distanceShown(RecyclerView list, int row) {
        // Scrolls first so the row gets bound; findViewHolderForAdapterPosition returns null for a
        // row with no laid-out holder.
        list.scrollToPosition(row);
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txt_distance)).getText().toString();
    }
}

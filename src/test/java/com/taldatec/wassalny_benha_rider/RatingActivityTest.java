/*
 * Checks that submitting a rating stores the rate and the comment under RateDetails for the driver
 * and trip, and rewrites the driver's average in DriversInformation. One earlier rate of 3.0 is
 * seeded first, so the new 5 gives (3.0 + 5.0) / 2 = 4.0. The activity finishes after the submit.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.taldatec.wassalny_benha_rider.model.Trip;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rider rates the driver of the ended trip. */
public class RatingActivityTest extends AppTest {
    static final String DRIVER = "+201100000001";

    @Test
    public void theRateIsStoredAndTheDriversAverageUpdated() {
        Map<String, Object> earlier = new HashMap<>();
        earlier.put("rates", "3.0");
        earlier.put("comment", "");
        FirebaseDatabase.getInstance().getReference("RateDetails").child(DRIVER).child("old").setValue(earlier);
        // The Trip is built from JSON with only driver and traveledDistance set, the same fields
        // as the trip record in HomeTripTest.
        Trip trip = new Gson().fromJson("{\"driver\":\"" + DRIVER + "\",\"traveledDistance\":1700}", Trip.class);
        Intent intent = new Intent(app, RatingActivity.class).putExtra("tripObj", trip).putExtra("tripId", "trip1");
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(5);
        ((EditText) rating.findViewById(R.id.edt_comment)).setText("سواق ممتاز");
        rating.findViewById(R.id.btn_submit_rate).performClick();
        idle();
        Map<?, ?> rate = (Map<?, ?>) FirebaseDatabase.readNow("RateDetails/" + DRIVER + "/trip1");
        // Rates are stored as strings with one decimal, so a rating of 5 is read back as 5.0.
        assertEquals("5.0", rate.get("rates"));
        assertEquals("سواق ممتاز", rate.get("comment"));
        assertEquals("4.0", FirebaseDatabase.readNow("DriversInformation/" + DRIVER + "/rates"));
        assertTrue(rating.isFinishing());
    }
}

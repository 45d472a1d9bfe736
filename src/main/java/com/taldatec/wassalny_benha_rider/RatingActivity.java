/*
 * Reads the ended trip and its id from the launching intent. On submit it writes this trip's stars
 * and comment, then reads all of the driver's rate entries again to work out the average. The
 * button stays disabled for the whole submit, so a second tap does not start another one. It is
 * enabled again only if the read is cancelled. On success the screen thanks the rider and closes.
 */
package com.taldatec.wassalny_benha_rider;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.Trip;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Rates the driver of the ended trip (extras "tripObj" and "tripId"). The rate is stored under
 * RateDetails/&lt;driver&gt;/&lt;tripId&gt; and the driver's average goes to DriversInformation/&lt;driver&gt;/rates.
 */
public class RatingActivity extends AppCompatActivity {

    MaterialRatingBar ratingBar;
    EditText edtComment;
    Button btnSubmit;
    Trip trip;
    String tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        // Precondition: the extra must be present, since submitRate calls trip.getDriver() with no
        // null check.
        trip = (Trip) getIntent().getSerializableExtra("tripObj");
        tripId = getIntent().getStringExtra("tripId");
        ratingBar = findViewById(R.id.rating_bar);
        edtComment = findViewById(R.id.edt_comment);
        btnSubmit = findViewById(R.id.btn_submit_rate);
        btnSubmit.setOnClickListener(view -> submitRate());
    }

    /**
     * Rates are Strings with one decimal, like "4.0", as in DriversInformation.
     */
    private void submitRate() {
        btnSubmit.setEnabled(false);
        Map<String, Object> rate = new HashMap<>();
        // Locale.ENGLISH keeps a '.' decimal that Float.parseFloat below can read back, e.g. 3.5f
        // becomes "3.5".
        rate.put("rates", String.format(Locale.ENGLISH, "%.1f", ratingBar.getRating()));
        rate.put("comment", edtComment.getText().toString());
        DatabaseReference driverRates = FirebaseDatabase.getInstance().getReference(Common.rate_detail_tbl)
                .child(trip.getDriver());
        driverRates.child(tripId).setValue(rate);

        // The average covers every rate the driver has, this one included.
        driverRates.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                float sum = 0;
                int count = 0;
                // Entries without a String "rates" child are skipped and not counted, so they do
                // not pull the average down.
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    String value = child.child("rates").getValue(String.class);
                    if (value != null) {
                        sum += Float.parseFloat(value);
                        count++;
                    }
                }
                // With no readable rate, count stays 0. Dividing 0f by 0 would store "NaN".
                // Example: rates "4.0" and "5.0" give sum 9 and count 2, stored as "4.5".
                if (count > 0) {
                    FirebaseDatabase.getInstance().getReference(Common.usr_driver_tbl).child(trip.getDriver())
                            .child("rates").setValue(String.format(Locale.ENGLISH, "%.1f", sum / count));
                }
                // The toast and finish also run when count is 0 and no average was written.
                Toast.makeText(RatingActivity.this, R.string.thanks_for_rating, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a retry, setValue writes the entry again under the same tripId key and
                // replaces the earlier one.
                btnSubmit.setEnabled(true);
            }
        });
    }
}

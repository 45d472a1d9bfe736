/*
 * Reads the wallet once when the screen is created and puts it in the balance text with two
 * decimals and the currency suffix. The text does not update while the screen is open.
 */
package com.taldatec.wassalny_benha_rider;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.taldatec.wassalny_benha_rider.Common.Common;

import java.util.Locale;

/**
 * Shows the wallet balance kept in RidersInformation/&lt;phone&gt;/wallet, 0 when there is none.
 */
public class WalletActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        TextView txtBalance = findViewById(R.id.txt_wallet_balance);

        FirebaseDatabase.getInstance().getReference(Common.user_rider_tbl)
                .child(Common.getInstantce().getCurrentUser().getPhone()).child("wallet")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // A missing node gives null and shows as 0.00. A stored whole number such
                        // as 50 converts to 50.0 and shows as 50.00.
                        Double wallet = dataSnapshot.getValue(Double.class);
                        // Locale.ENGLISH keeps Latin digits and a '.' decimal.
                        txtBalance.setText(String.format(Locale.ENGLISH, "%.2f ج.م", wallet == null ? 0 : wallet));
                    }

                    // If the read is cancelled, the text keeps whatever the layout set.
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                    }
                });
    }
}

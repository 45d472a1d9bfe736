/*
 * Collects both names and builds a User with the phone it was given. It saves that User to the
 * database and to Common as the current user, then replaces itself with Home. The phone is read
 * from the intent on each tap, not when the screen is created.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.User;

/**
 * Asks a new rider for first and last name, writes the record to RidersInformation/&lt;phone&gt; (the
 * "phone" extra) and opens Home.
 */
public class Sign_up extends AppCompatActivity {

    EditText edtFirstName, edtLastName;
    Button btnSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        edtFirstName = findViewById(R.id.edt_first_name);
        edtLastName = findViewById(R.id.edt_last_name);
        btnSignUp = findViewById(R.id.btn_sign_up);
        // signUp uses this extra as the record key, so whatever opens this screen must supply
        // "phone".
        btnSignUp.setOnClickListener(view -> signUp(getIntent().getStringExtra("phone")));
    }

    /**
     * An empty (trimmed) name is refused with a toast and nothing is written.
     */
    private void signUp(String phone) {
        String firstName = edtFirstName.getText().toString().trim();
        String lastName = edtLastName.getText().toString().trim();
        if (firstName.isEmpty() || lastName.isEmpty()) {
            Toast.makeText(this, R.string.please_fill_data, Toast.LENGTH_LONG).show();
            return;
        }
        User user = new User();
        user.setFirst_Name(firstName);
        user.setLast_Name(lastName);
        // The stored phone equals the key the record is written under.
        user.setPhone(phone);
        // The write is not awaited. Common is updated and Home opened straight away.
        FirebaseDatabase.getInstance().getReference(Common.user_rider_tbl).child(phone).setValue(user);
        Common.getInstantce().setCurrentUser(user);
        startActivity(new Intent(this, Home.class));
        // Finishing removes this screen, so Back from Home does not return to sign-up.
        finish();
    }
}

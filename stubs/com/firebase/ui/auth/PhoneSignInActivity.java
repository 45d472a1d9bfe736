// Stand-in: replaces FirebaseUI Auth's phone sign-in screens with one screen: a phone field and a sign-in button.
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class PhoneSignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText phone = new EditText(this);
        phone.setHint("Phone number");
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        // An empty phone does nothing; otherwise the phone is signed in and returned to the caller.
        signIn.setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            if (number.isEmpty())
                return;
            FirebaseAuth.getInstance().signInWithPhoneNumberForStandIn(number);
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA, new IdpResponse()));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(phone);
        layout.addView(signIn);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}

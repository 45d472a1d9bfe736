/*
 * Only inflates activity_about_us. It has no state, extras or listeners, so any change to this
 * screen is made in the layout.
 */
package com.taldatec.wassalny_benha_rider;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain text screen about the app.
 */
public class about_us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}

/*
 * Only inflates activity_search_drivers. It holds no state, reads no extras and starts nothing, so
 * all its behaviour lives in the layout.
 */
package com.taldatec.wassalny_benha_rider;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A plain "searching for drivers" screen.
 */
public class Search_Drivers extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_drivers);
    }
}

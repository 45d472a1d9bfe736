/*
 * Sets up Paper storage and Firebase once per process, before any activity or service of the app
 * runs.
 */
package com.taldatec.wassalny_benha_rider;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import io.paperdb.Paper;

public class RiderApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Paper.init(this);
        FirebaseApp.initializeApp(this);
    }
}

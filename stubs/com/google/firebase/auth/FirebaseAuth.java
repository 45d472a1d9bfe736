// Stand-in: replaces com.google.firebase.auth.FirebaseAuth (Firebase Authentication). The signed-in phone is kept in the
// app's SharedPreferences "firebase_auth".
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

    /** Called when the signed-in user changes (the app only uses the type). */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        String phone = prefs().getString("phone", null);
        return phone == null ? null : new FirebaseUser(phone);
    }

    public void signOut() {
        prefs().edit().remove("phone").commit();
    }

    /** Stand-in only (used by PhoneSignInActivity): signs the given phone number in. */
    public FirebaseUser signInWithPhoneNumberForStandIn(String phone) {
        prefs().edit().putString("phone", phone).commit();
        return new FirebaseUser(phone);
    }

    private static SharedPreferences prefs() {
        return FirebaseApp.getApplicationContextForStandIns().getSharedPreferences("firebase_auth", Context.MODE_PRIVATE);
    }
}

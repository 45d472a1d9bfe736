// Stand-in for com.google.firebase.FirebaseApp (Firebase core): keeps the application context for the other stand-ins.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();
    private static Context appContext;

    public static FirebaseApp initializeApp(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return INSTANCE;
    }

    /** Stand-in only: the context given to initializeApp, null before. */
    public static Context getApplicationContextForStandIns() {
        return appContext;
    }
}

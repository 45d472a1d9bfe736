// Stand-in: replaces com.firebase.ui.auth.AuthUI (FirebaseUI Auth). The sign-in intent opens the stand-in
// PhoneSignInActivity; phone is the only provider.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

public class AuthUI {

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A sign-in provider; the stand-in knows only the phone provider. */
    public static class IdpConfig {
        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public static class SignInIntentBuilder {

        /** Only phone providers exist here, so the list does not change the screen. */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent(FirebaseApp.getApplicationContextForStandIns(), PhoneSignInActivity.class);
        }
    }
}

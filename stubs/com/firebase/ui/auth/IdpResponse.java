// Stand-in: replaces com.firebase.ui.auth.IdpResponse (FirebaseUI Auth), the result of the stand-in sign-in screen.
package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

public class IdpResponse implements Serializable {

    static final String EXTRA = "extra_idp_response";

    /** The response carried by the sign-in screen's result intent, or null (cancelled / no intent). */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : (IdpResponse) data.getSerializableExtra(EXTRA);
    }
}

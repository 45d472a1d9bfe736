/*
 * Fills in the Sign_up form for a fixed phone passed as the phone extra, submits it and checks the
 * outcome. A valid name writes the rider under RidersInformation with the phone as key, sets
 * Common's current user and moves on to Home. A blank name only shows a toast.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new rider signs up. */
public class SignUpTest extends AppTest {
    static final String PHONE = "+201000000099";

    private Sign_up signUp(String first, String last) {
        // Builds the screen with the phone extra, fills in both names, clicks sign up and runs the
        // queued main-looper work, so callers can read the results at once.
        Sign_up screen = Robolectric.buildActivity(Sign_up.class,
                new Intent(app, Sign_up.class).putExtra("phone", PHONE)).setup().get();
        ((EditText) screen.findViewById(R.id.edt_first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.edt_last_name)).setText(last);
        screen.findViewById(R.id.btn_sign_up).performClick();
        idle();
        return screen;
    }

    @Test
    public void theNewRiderIsWrittenAndGoesHome() {
        Sign_up screen = signUp("منى", "سالم");
        // The stored keys are first_Name and last_Name, in the same form as the user getter
        // getFirst_Name.
        Map<?, ?> rider = (Map<?, ?>) FirebaseDatabase.readNow("RidersInformation/" + PHONE);
        assertEquals("منى", rider.get("first_Name"));
        assertEquals("سالم", rider.get("last_Name"));
        assertEquals(PHONE, rider.get("phone"));
        assertEquals(PHONE, Common.getInstantce().getCurrentUser().getPhone());
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aBlankNameIsRefused() {
        // A first name made only of spaces counts as blank: nothing is written and no screen
        // starts.
        Sign_up screen = signUp("  ", "سالم");
        assertEquals(screen.getString(R.string.please_fill_data), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseDatabase.readNow("RidersInformation/" + PHONE));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}

/*
 * Checks what MainActivity does at start and after its 3 s splash. With no network it offers the
 * settings, and without SystemSettings in the database it shows a toast and finishes. Otherwise it
 * routes a signed-in rider to Home, or takes a new phone through phone sign-in to Sign_up. start()
 * builds the activity through its full lifecycle and runs the queued main-looper work before any
 * check.
 */
package com.taldatec.wassalny_benha_rider;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and routing. */
public class MainActivityTest extends AppTest {

    private MainActivity start() {
        // setup runs create, start and resume; idle then runs the work those steps queued.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void offlineShowsTheNoInternetDialogWhichOpensTheSettings() {
        // A null active network makes the device look offline before the activity starts.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = start();
        // The dialog shows only after the 3000 ms splash, and no other screen has been started.
        advance(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.no_internet), shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(main).peekNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Choosing the settings also finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingSystemSettingsEndTheApp() {
        FirebaseDatabase.getInstance().getReference("SystemSettings").removeValue();
        MainActivity main = start();
        assertEquals(main.getString(R.string.unable_to_get_system_settings), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSignedInRiderGoesHomeAfterTheSplash() {
        FirebaseAuth.getInstance().signInWithPhoneNumberForStandIn(RIDER);
        MainActivity main = start();
        // Nothing starts before the splash ends; at 3000 ms Home starts, and Common holds the
        // rider read from the database.
        assertNull(shadowOf(main).peekNextStartedActivity());
        advance(3000);
        assertEquals(Home.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RIDER, Common.getInstantce().getCurrentUser().getPhone());
        assertEquals("سارة", Common.getInstantce().getCurrentUser().getFirst_Name());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewPhoneSignsInAndGoesToSignUp() {
        MainActivity main = start();
        advance(3000);
        // With no one signed in, the splash ends by starting the sign-in screen for a result.
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PhoneSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        PhoneSignInActivity screen = Robolectric.buildActivity(PhoneSignInActivity.class, signIn.intent).setup().get();
        // The form is the first child of the content view: child 0 is the phone field and child 1
        // the submit button.
        LinearLayout form = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("+201000000099");
        ((Button) form.getChildAt(1)).performClick();
        // The sign-in result is handed back by hand, because the two activities are built
        // separately; an unknown phone then goes to Sign_up with that phone as an extra.
        shadowOf(main).receiveResult(signIn.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Sign_up.class.getName(), next.getComponent().getClassName());
        assertEquals("+201000000099", next.getStringExtra("phone"));
    }
}

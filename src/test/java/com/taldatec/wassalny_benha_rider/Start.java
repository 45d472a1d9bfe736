/*
 * Runs the app by hand as a Robolectric test. It points the database seed and the place list at
 * files under stubs/, starts LoopbackServer, grants the location permissions and fixes a GPS
 * location. It then walks from MainActivity through phone sign-in to Home or Sign_up. After each
 * step, show runs the main looper for a while and prints every visible text or hint, an open
 * dialog and the latest toast. find is also used by the tests, for instance to reach a dialog's
 * EditText in HomeTripTest.
 */
package com.taldatec.wassalny_benha_rider;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;


import com.firebase.ui.auth.PhoneSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import loopback.LoopbackServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here: launches MainActivity under Robolectric with the loopback server of stubs/ and the seed data of
 * stubs/seed.json, signs in through the stand-in sign-in screen with the phone given as -Dphone, and prints what each
 * screen shows. Run: mvn -q test -Dtest=Start -Dphone=+201000000001
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Falls back to +201000000001 when -Dphone is not given.
        String phone = System.getProperty("phone", "+201000000001");
        // Both properties are set before the server starts and before any activity is built.
        System.setProperty("firebase.seed", "stubs/seed.json");
        System.setProperty("places.list", "stubs/places.json");
        Application app = RuntimeEnvironment.getApplication();
        LoopbackServer.start(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.4660);
        here.setLongitude(31.1848);
        // Both providers are enabled, but only GPS gets a last known location, 30.4660, 31.1848.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 3500 ms covers the 3 s splash, after which MainActivity has started the sign-in screen
        // for a result.
        show(main, 3500);
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        PhoneSignInActivity screen = Robolectric.buildActivity(PhoneSignInActivity.class, signIn).setup().get();
        show(screen, 0);
        EditText field = find(screen.getWindow().getDecorView(), EditText.class).get(0);
        field.setText(phone);
        find(screen.getWindow().getDecorView(), Button.class).get(0).performClick();
        System.out.println("> signed in as " + phone);
        // The result is handed back by hand; MainActivity then starts Home or Sign_up, and the
        // class chosen below follows from that intent.
        shadowOf(main).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        show(main, 500);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Any class name that does not end in .Home is built as Sign_up.
        Class<? extends Activity> cls = next.getComponent().getClassName().endsWith(".Home") ? Home.class : Sign_up.class;
        Activity opened = Robolectric.buildActivity(cls, next).setup().get();
        show(opened, 3000);
        if (opened instanceof Home) {
            ((Home) opened).mapFragment.getMapAsync(map -> System.out.println("  [map] " + map.getMarkersForStandIn().size()
                    + " markers: the rider and the nearby drivers of the chosen car type"));
            settle(300);
        }
    }

    /** Runs the main looper for the given time (letting background threads finish) and prints the screen. */
    static void show(Activity activity, long millis) {
        settle(millis);
        System.out.println("== " + activity.getClass().getSimpleName());
        for (TextView v : find(activity.getWindow().getDecorView(), TextView.class)) {
            if (v.isShown() && v.getText().length() > 0) System.out.println("  " + v.getText());
            else if (v.isShown() && v.getHint() != null) System.out.println("  (" + v.getHint() + ")");
        }
        // Only the latest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            for (TextView v : find(dialog.getWindow().getDecorView(), TextView.class)) {
                if (v.isShown() && v.getText().length() > 0) System.out.println("    " + v.getText());
            }
        }
        // The latest toast is not cleared between calls, so it may come from an earlier screen.
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
    }

    static void settle(long millis) {
        // Runs for at least 300 ms of wall time, so show(screen, 0) still settles for about 300
        // ms.
        long end = System.currentTimeMillis() + Math.max(millis, 300);
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main-looper tasks due within the next 100 ms of looper time and
            // then sleeps 10 ms of real time so background threads can post their results, which
            // lets looper time run well ahead of wall time; an interrupt ends the wait early.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Walks the tree depth first, root before children, so get(0) is the first match in tree
     * order; an empty list means nothing matched.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}

/*
 * Runs Home's driver search end to end against the seeded database and the loopback FCM server.
 * Each request to a driver is an FCM message to that driver's token, which sentTo reads back, and
 * driverAnswers posts a driver's reply the way the driver's app does. The tests follow a request
 * from the radius search, through a refusal or a wider paid search, to an accepted trip. They then
 * cover calling, cancelling and going back during that trip, restoring it after a restart, and
 * DriverFinderManager taking only the first acceptance.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.Intent;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Common.Common;

import com.google.android.gms.maps.model.LatLng;
import com.taldatec.wassalny_benha_rider.Helper.DriverFinderManager;
import com.taldatec.wassalny_benha_rider.model.Leg;
import com.taldatec.wassalny_benha_rider.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.paperdb.Paper;
import kotlin.Unit;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The radius search, the driver after a refusal, the wider search with its extra cost, cancelling. */
public class DriverSearchTest extends AppTest {

    /** A TokTok driver at the given place, with a record and a token. */
    static void addDriver(String phone, double lat, double lng) {
        // Writes the driver's GeoFire position and availability under Drivers/TokTok, the driver's
        // information record, and the FCM token "token-<phone>" that sentTo filters on.
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        new GeoFire(db.child("Drivers/TokTok")).setLocation(phone, new GeoLocation(lat, lng));
        db.child("Drivers/TokTok").child(phone).child("is_available").setValue(true);
        Map<String, Object> info = new HashMap<>();
        info.put("first_Name", "سامي");
        info.put("phone", phone);
        info.put("rates", "4.0");
        db.child("DriversInformation").child(phone).setValue(info);
        db.child("Tokens").child(phone).child("token").setValue("token-" + phone);
    }

    /**
     * Plans the trip used by HomeTripTest, presses the action button and waits until firstToken
     * gets a message, which proves that driver was asked first.
     */
    Home callDriver(String firstToken) {
        Home home = startHome();
        HomeTripTest.planTrip(home);
        home.btnAction.performClick();
        await(() -> !sentTo(firstToken).isEmpty());
        return home;
    }

    @Test
    public void aRefusalSendsTheRequestToTheNextNearestDriver() throws Exception {
        // 30.4680 is about 220 m north of the rider at 30.4660, so this driver is asked first and
        // the seed's driver-token-1 gets nothing until the refusal.
        addDriver("+201100000009", 30.4680, 31.1848);
        callDriver("token-+201100000009");
        assertTrue(sentTo("driver-token-1").isEmpty());
        // The reply carries the current request id, and "Cancel" counts as a refusal that moves
        // the request to the next driver.
        driverAnswers("+201100000009", "Cancel", Common.getInstantce().getRequestID());
        await(() -> !sentTo("driver-token-1").isEmpty());
        assertEquals("request", sentTo("driver-token-1").get(0).get("title"));
    }

    @Test
    public void theRiderCancellingTheSearchTellsTheDriver() {
        Home home = callDriver("driver-token-1");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The first message to the driver is the request and the second is the cancellation.
        await(() -> sentTo("driver-token-1").size() == 2);
        assertEquals("canceled", sentTo("driver-token-1").get(1).get("title"));
        assertEquals(home.getString(R.string.request_cancelled), ShadowToast.getTextOfLatestToast());
        // Cancelling empties the map of drivers with pending requests.
        assertTrue(Common.getInstantce().getDriversRequestsIds().isEmpty());
    }

    @Test
    public void noDriverInTheLimitOffersAWiderSearchAtAnExtraCost() {
        DatabaseReference drivers = FirebaseDatabase.getInstance().getReference("Drivers/TokTok");
        // Removing every TokTok driver leaves only the one added next, which is outside the normal
        // limit.
        drivers.removeValue();
        addDriver("+201100000009", 30.4660, 31.2160); // about 3 km east: beyond findLimit 2, inside findLimitExpanded 5
        Home home = startHome();
        HomeTripTest.planTrip(home);
        home.btnAction.performClick();
        // The first dialog offers the wider search. Its positive button leads to a second dialog,
        // recognised by its title, whose positive button sends the request.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "تكلفة إضافية".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !sentTo("token-+201100000009").isEmpty());
        float[] metres = new float[1];
        Location.distanceBetween(30.4660, 31.1848, 30.4660, 31.2160, metres);
        // only the metres beyond the 2 km limit are charged, at 0.01 a metre
        float extra = (float) Math.ceil((Math.round(metres[0]) - 2000) * 0.01f);
        // About 2996 m gives 996 metres beyond the limit: 996 * 0.01 = 9.96, rounded up to 10.
        assertEquals(extra, Common.getInstantce().getNewCost(), 0.01f);
        // The cost is sent in the request as the float's string form, for example "10.0".
        assertEquals(String.valueOf(extra), sentTo("token-+201100000009").get(0).get("new_cost"));
    }

    Home acceptedTrip() throws Exception {
        Home home = callDriver("driver-token-1");
        // +201100000001 owns driver-token-1, and its acceptance carrying the current request id
        // starts the trip.
        driverAnswers("+201100000001", "accept", Common.getInstantce().getRequestID());
        await(() -> Common.getInstantce().isTripInProgress());
        return home;
    }

    @Test
    public void duringATripTheRiderCallsTheDriver() throws Exception {
        Home home = acceptedTrip();
        // CALL_PHONE is granted so that the call button can start ACTION_CALL.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.callBtn).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+201100000001", call.getDataString());
    }

    @Test
    public void cancellingTheTripTerminatesItForTheDriver() throws Exception {
        Home home = acceptedTrip();
        home.findViewById(R.id.ivClose).performClick();
        // Confirming ends the trip, and the driver gets "terminated" as the second message after
        // the request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> sentTo("driver-token-1").size() == 2);
        assertEquals("terminated", sentTo("driver-token-1").get(1).get("title"));
        assertFalse(Common.getInstantce().isTripInProgress());
        assertEquals(home.getString(R.string.trip_cancelled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backDuringATripAsksFirstAndKeepsTheTrip() throws Exception {
        Home home = acceptedTrip();
        home.onBackPressed();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.take_care), shadowOf(ask).getTitle().toString());
        // The negative answer keeps Home open and the trip running.
        ask.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(home.isFinishing());
        assertTrue(Common.getInstantce().isTripInProgress());
    }

    @Test
    public void aTripInProgressIsRestoredWithItsCarTypeWhenTheAppStartsAgain() throws Exception {
        Home booked = startHome();
        // Child 1 is the second choice that CarTypeView adds, Malaki, and tapping it saves
        // "car_type" to Paper.
        booked.carTypeView.getChildAt(1).performClick(); // Malaki
        HomeTripTest.planTrip(booked);
        booked.btnAction.performClick();
        await(() -> !sentTo("driver-token-3").isEmpty());
        driverAnswers("+201100000003", "accept", Common.getInstantce().getRequestID());
        // Waits until both the accepted status and the driver's token are in Paper, since a
        // restart reads them back from there.
        await(() -> "accept".equals(Paper.book().read(Common.TRIP_STATUS_KEY))
                && Paper.book().contains(Common.DRIVER_TOKEN_KEY));
        // the process starts again: Common reads the trip back from Paper, with no new cost ever stored
        Paper.book().delete(Common.NEW_COST);
        // Clearing the singleton and the static flag acts as a new process. getInstantce then
        // restores the trip from Paper, so the test waits for isTripInProgress.
        clear(Common.class, "commonSingleton");
        Common.isDriverFound = false;
        await(() -> Common.getInstantce().isTripInProgress());
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // A marker with the Malaki off_ icon at the expected position shows that the restored trip
        // kept its car type.
        await(() -> map(home).getMarkersForStandIn().stream()
                .anyMatch(m -> m.getIconForStandIn().getResourceIdForStandIn() == R.drawable.off_middle_car
                        && m.getPosition().equals(new LatLng(30.460604, 31.1848))));
        assertEquals(home.getString(R.string.driver_onway), home.tvStatus.getText().toString());
        assertEquals("+201100000003", Common.getInstantce().getDriverId());
        // Cancelling after the restore still reaches driver-token-3, so the driver's token was
        // restored as well.
        home.findViewById(R.id.ivClose).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> sentTo("driver-token-3").size() == 2);
        assertEquals("terminated", sentTo("driver-token-3").get(1).get("title"));
    }

    @Test
    public void theFirstAcceptWinsAndALaterOneChangesNothing() {
        // Settings and a bare rider with the seed phone are enough for DriverFinderManager to run
        // without Home.
        Common.getInstantce().loadSystemSettings(settings -> { });
        Common.getInstantce().setCurrentUser(new User());
        Common.getInstantce().getCurrentUser().setPhone(RIDER);
        List<Leg> legs = new ArrayList<>();
        for (String driver : new String[]{"+201100000001", "+201100000002"}) {
            // Both drivers are registered with no request id yet.
            Common.getInstantce().getDriversRequestsIds().put(driver, null);
            legs.add(new Leg());
            legs.get(legs.size() - 1).setDriverKey(driver);
        }
        List<String> results = new ArrayList<>();
        // Constructing the finder starts asking the first leg's driver, and the await confirms the
        // message was sent.
        DriverFinderManager finder = new DriverFinderManager(new ArrayList<>(legs), new LatLng(30.466, 31.1848), null, "", 0f,
                result -> {
                    results.add(result);
                    return Unit.INSTANCE;
                });
        await(() -> !sentTo("driver-token-1").isEmpty());
        // Two acceptances arrive one after the other, but only one DRIVER_ACCEPTED result is
        // reported and the driver id stays the first driver's.
        finder.onResponseReceived("+201100000001", "accept");
        finder.onResponseReceived("+201100000002", "accept");
        assertEquals(Arrays.asList(DriverFinderManager.FINDER_STATUS_DRIVER_ACCEPTED), results);
        assertEquals("+201100000001", Common.getInstantce().getDriverId());
        assertTrue(Common.getInstantce().isTripInProgress());
    }
}

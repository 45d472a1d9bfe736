/*
 * Drives the rider's home screen end to end under Robolectric: the nearby drivers shown per car
 * type, planning a trip, pricing it, calling the nearest driver and reacting to that driver's
 * answers. A trip is planned by confirming the pickup first and then a destination. The helpers
 * planTrip and callDriver chain those steps, and callDriver always starts a fresh Home and plans
 * the trip before calling. Answers are matched through the request id held by the shared Common
 * singleton. Each test reads its result back from the map, the views, the messages recorded for a
 * driver token or Common.
 */
package com.taldatec.wassalny_benha_rider;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.taldatec.wassalny_benha_rider.Common.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map with nearby drivers, trip planning, calling a driver and the driver's answers. */
public class HomeTripTest extends AppTest {

    /**
     * Destination taken by centring the map camera here; planTrip uses it, and the route test
     * checks that the polyline ends at its latitude.
     */
    static final LatLng DESTINATION = new LatLng(30.4800, 31.1900);

    /**
     * Collects the icon resource ids of every map marker except those drawn with wasalni_marker,
     * so counts and checks cover driver markers only; for example, two economic drivers give a
     * list of two on_economic_car ids.
     */
    private static List<Integer> driverIcons(GoogleMap map) {
        return map.getMarkersForStandIn().stream().map(m -> m.getIconForStandIn().getResourceIdForStandIn())
                .filter(id -> id != R.drawable.wasalni_marker).collect(Collectors.toList());
    }

    @Test
    public void homeShowsTheNearbyDriversOfTheChosenCarType() {
        Home home = startHome();
        GoogleMap map = map(home);
        await(() -> driverIcons(map).size() == 2);
        assertTrue(driverIcons(map).stream().allMatch(id -> id == R.drawable.on_economic_car));
        // a driver going off duty turns grey
        FirebaseDatabase.getInstance().getReference("Drivers/TokTok/+201100000001/is_available").setValue(false);
        await(() -> driverIcons(map).contains(R.drawable.off_economic_car));
        // another type shows its own drivers, where they are
        home.carTypeView.getChildAt(1).performClick();
        // Child 1 of carTypeView picks the second car type; its drivers are compared as a set of
        // positions, so marker order does not matter.
        Set<LatLng> malaki = new HashSet<>(Arrays.asList(new LatLng(30.460604, 31.1848), new LatLng(30.465999, 31.168106)));
        await(() -> malaki.equals(map.getMarkersForStandIn().stream()
                .filter(m -> m.getIconForStandIn().getResourceIdForStandIn() == R.drawable.on_middle_car)
                .map(Marker::getPosition).collect(Collectors.toSet())));
        // chosen before any place, the seven-seat car is still priced
        home.carTypeView.getChildAt(2).performClick();
        // idle lets the click's queued work run before capacity is read; no place is picked yet,
        // so the seat count can come only from the car type.
        idle();
        assertEquals(home.getString(R.string.seats_number, 7), home.capacity.getText().toString());
    }

    /** Confirms the pickup, takes the destination from the map and answers "for myself": the route comes back. */
    static void planTrip(Home home) {
        GoogleMap map = map(home);
        // The first click confirms the pickup at the current camera centre; the destination can
        // only be taken after that, so the camera moves between the two clicks.
        home.btnAction.performClick();
        idle();
        map.moveCamera(CameraUpdateFactory.newLatLng(DESTINATION));
        idle();
        // The second click takes the map centre as the destination and opens the dialog asking who
        // rides, whose positive button is taken as the rider themself.
        home.btnAction.performClick();
        idle();
        AlertDialog who = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        who.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A trip counts as planned once a route polyline is on the map; the tests built on
        // planTrip rely on this wait.
        await(() -> !map.getPolylinesForStandIn().isEmpty());
    }

    @Test
    public void aPlannedTripShowsItsRouteAndPrice() {
        Home home = startHome();
        planTrip(home);
        List<LatLng> points = map(home).getPolylinesForStandIn().get(0).getPoints();
        // The route starts at latitude 30.466 and ends at DESTINATION, each within 0.0001 degrees.
        assertEquals(30.466, points.get(0).latitude, 1e-4);
        assertEquals(DESTINATION.latitude, points.get(points.size() - 1).latitude, 1e-4);
        assertEquals(View.VISIBLE, home.cardTripInfo.getVisibility());
        // 1.7 km: the economic car's flat first 3500 m
        assertEquals("8.50 ج.م", home.estimated_cost.getText().toString());
        // After planning, the action button turns into calling a driver, which callDriver then
        // clicks.
        assertEquals(home.getString(R.string.call_a_driver), home.btnAction.getText().toString());
    }

    @Test
    public void aSearchedDestinationSetsItsMarkerRouteAndPrice() {
        Home home = startHome();
        GoogleMap map = map(home);
        home.btnAction.performClick();
        idle();
        EditText search = (EditText) home.place_destintion.getView();
        search.setText("xyz-no-such-place");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // A search that finds nothing must leave no destination marker on the map.
        assertTrue(map.getMarkersForStandIn().stream().noneMatch(m -> m.getIconForStandIn().getResourceIdForStandIn() == R.drawable.destination_marker_wasalni));
        search.setText("بياض العرب");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A known place name puts a marker at its stored coordinates, 30.4560, 31.1950.
        await(() -> map.getMarkersForStandIn().stream().anyMatch(m -> new LatLng(30.4560, 31.1950).equals(m.getPosition())));
        // Only one click is needed here: the pickup was already confirmed before the search, and
        // this click opens the same dialog that planTrip answers.
        home.btnAction.performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !map.getPolylinesForStandIn().isEmpty());
        // under 7 km, Bayad Al Arab's flat TokTok fare
        assertEquals("17.00 ج.م", home.estimated_cost.getText().toString());
    }

    /** Calls a driver for a planned trip; the nearest TokTok driver gets the request. */
    Home callDriver() {
        Home home = startHome();
        planTrip(home);
        home.btnAction.performClick();
        // Returns once driver-token-1 has been sent at least one message, so callers can read that
        // first message at index 0.
        await(() -> !sentTo("driver-token-1").isEmpty());
        return home;
    }

    @Test
    public void callingADriverSendsTheRequestToTheNearestDriver() {
        Home home = callDriver();
        Map<String, String> request = sentTo("driver-token-1").get(0);
        assertEquals("request", request.get("title"));
        assertEquals(RIDER, request.get("rider_phone"));
        // The request_id sent must equal the id Common holds, which is how later driver answers
        // are matched to this request.
        assertEquals(Long.toString(Common.getInstantce().getRequestID()), request.get("request_id"));
        assertEquals(home.getString(R.string.calling_a_driver), home.tvStatus.getText().toString());
    }

    @Test
    public void aDriverWhoDoesNotAnswerTimesOutAndTheRiderIsToldNoOneAnswered() {
        Home home = callDriver();
        // Advancing 20 s with no answer sends a second message, titled timeout, to the same driver
        // and resets the button to confirm the pickup.
        advance(20000);
        assertEquals("timeout", sentTo("driver-token-1").get(1).get("title"));
        assertEquals(home.getString(R.string.no_answer), ShadowToast.getTextOfLatestToast());
        assertEquals(home.getString(R.string.confirm_pickup), home.btnAction.getText().toString());
    }

    @Test
    public void anAcceptedRequestShowsTheDriverAndTheTripEndOpensRating() throws Exception {
        Home home = callDriver();
        // The driver's rates are removed before the accept to check the rating bar's default
        // value.
        FirebaseDatabase.getInstance().getReference("DriversInformation/+201100000001/rates").removeValue();
        driverAnswers("+201100000001", "accept", Common.getInstantce().getRequestID());
        await(() -> Common.getInstantce().isTripInProgress());
        idle();
        assertEquals(home.getString(R.string.driver_onway), home.tvStatus.getText().toString());
        assertEquals("محمد", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        // a driver not rated yet shows five stars
        assertEquals(5f, ((RatingBar) home.findViewById(R.id.ratingBarSheet)).getRating(), 0);
        driverAnswers("+201100000001", "trip_started", Common.getInstantce().getRequestID());
        await(() -> home.getString(R.string.trip_started).equals(home.tvStatus.getText().toString()));
        // the driver's app writes the trip record when the trip ends
        Map<String, Object> trip = new HashMap<>();
        trip.put("driver", "+201100000001");
        trip.put("traveledDistance", 1700);
        // The record goes under the rider's phone with the child key trip1; Home then opens
        // RatingActivity with that key as tripId, clears the trip in progress and resets the
        // button.
        FirebaseDatabase.getInstance().getReference("TripsHistory").child(RIDER).child("trip1").setValue(trip);
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent rating = shadowOf(home).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("trip1", rating.getStringExtra("tripId"));
        assertTrue(!Common.getInstantce().isTripInProgress());
        assertEquals(home.getString(R.string.confirm_pickup), home.btnAction.getText().toString());
    }

    @Test
    public void aSecondTripFollowsItsOwnDriver() throws Exception {
        Home home = callDriver();
        driverAnswers("+201100000001", "accept", Common.getInstantce().getRequestID());
        await(() -> Common.getInstantce().isTripInProgress());
        // The ended answer clears the trip in progress without any trip record.
        driverAnswers("+201100000001", "ended", Common.getInstantce().getRequestID());
        await(() -> !Common.getInstantce().isTripInProgress());
        // Removing the first driver from Drivers/TokTok makes driver 2 the nearest, so the second
        // call goes to driver-token-2.
        FirebaseDatabase.getInstance().getReference("Drivers/TokTok/+201100000001").removeValue();
        planTrip(home);
        home.btnAction.performClick();
        await(() -> !sentTo("driver-token-2").isEmpty());
        driverAnswers("+201100000002", "accept", Common.getInstantce().getRequestID());
        // After the accept, the map must show driver 2's marker at that driver's own position.
        await(() -> map(home).getMarkersForStandIn().stream()
                .anyMatch(m -> m.getIconForStandIn().getResourceIdForStandIn() == R.drawable.off_economic_car
                        && m.getPosition().equals(new LatLng(30.465999, 31.197321))));
    }

    @Test
    public void anAnswerToAnOldRequestIsIgnored() throws Exception {
        Home home = callDriver();
        // An answer carrying the next request id does not match the current one, so no trip starts
        // and the status stays at calling a driver.
        driverAnswers("+201100000001", "accept", Common.getInstantce().getRequestID() + 1);
        idle();
        assertTrue(!Common.getInstantce().isTripInProgress());
        assertEquals(home.getString(R.string.calling_a_driver), home.tvStatus.getText().toString());
    }

    @Test
    public void anAnswerWithNoHomeRunningStartsHomeWithIt() throws Exception {
        callDriver();
        driverAnswers("+201100000001", "accept", Common.getInstantce().getRequestID());
        await(() -> Common.getInstantce().isTripInProgress());
        // Destroying Home must also leave no GPS location requests, as checked through the shadow
        // LocationManager.
        homeController.pause().stop().destroy();
        LocationManager lm = (LocationManager) app.getSystemService(android.app.Application.LOCATION_SERVICE);
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        driverAnswers("+201100000001", "trip_started", Common.getInstantce().getRequestID());
        // With no Home running, the trip_started answer starts Home from the application, passing
        // the driver in EXTRA_DRIVER_ID; the screen built from that intent shows trip started.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Home.class.getName(), started.getComponent().getClassName());
        assertEquals("+201100000001", started.getStringExtra(Home.EXTRA_DRIVER_ID));
        ActivityController<Home> opened = Robolectric.buildActivity(Home.class, started).setup();
        idle();
        assertEquals(app.getString(R.string.trip_started), opened.get().tvStatus.getText().toString());
        opened.pause().stop().destroy();
        driverAnswers("+201100000001", "ended", Common.getInstantce().getRequestID());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The ended answer again starts Home from the application; the screen built from it is
        // back at confirm pickup, with no trip in progress.
        Home ended = Robolectric.buildActivity(Home.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(!Common.getInstantce().isTripInProgress());
        assertEquals(app.getString(R.string.confirm_pickup), ended.btnAction.getText().toString());
    }

    @Test
    public void aRideForSomeoneElseFarFromTheRiderSendsTheirPhone() {
        Home home = startHome();
        GoogleMap map = map(home);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.4760, 31.1848))); // 1.1 km from the rider
        idle();
        home.btnAction.performClick();
        idle();
        map.moveCamera(CameraUpdateFactory.newLatLng(DESTINATION));
        idle();
        home.btnAction.performClick();
        idle();
        AlertDialog far = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Accepting the far-pickup dialog opens a second dialog for the other rider's phone;
        // Start.find returns its first EditText in tree order, which takes the number.
        far.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog phone = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Start.find(phone.getWindow().getDecorView(), EditText.class).get(0).setText("01234567890");
        phone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !map.getPolylinesForStandIn().isEmpty());
        home.btnAction.performClick();
        await(() -> !sentTo("driver-token-1").isEmpty());
        // The number typed into that dialog is sent as other_rider_phone in the request.
        assertEquals("01234567890", sentTo("driver-token-1").get(0).get("other_rider_phone"));
    }

    @Test
    public void skippingTheDestinationPricesTheBaseFareWithoutARoute() {
        Home home = startHome();
        home.btnAction.performClick();
        idle();
        // Skipping the destination still opens the same confirmation dialog, but no route is
        // drawn.
        home.btnSkip.performClick();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(map(home).getPolylinesForStandIn().isEmpty());
        // With no distance, the fare is the base fare, the same 8.50 as the 1.7 km trip, and the
        // estimated time reads unknown.
        assertEquals("8.50 ج.م", home.estimated_cost.getText().toString());
        assertEquals(home.getString(R.string.unknown), home.estimated_time.getText().toString());
        home.btnAction.performClick();
        await(() -> !sentTo("driver-token-1").isEmpty());
        // The request for a trip without a destination carries an empty dest_lat.
        assertEquals("", sentTo("driver-token-1").get(0).get("dest_lat"));
    }
}

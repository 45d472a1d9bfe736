package com.taldatec.wassalny_benha_rider;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.User;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.paperdb.Paper;
import loopback.LoopbackServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test from the seed data of stubs/ with the loopback server running, a fresh Common, location permission
 * granted and the device at the seed's centre in Benha.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String RIDER = "+201000000001";
    Application app;
    LoopbackServer server;

    @Before
    public void startFromSeed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = LoopbackServer.start(app);
        server.clearSentMessages();
        // a new process: a freshly seeded database, no receivers or Common left from an earlier test
        System.setProperty("firebase.seed", "stubs/seed.json");
        System.setProperty("places.list", "stubs/places.json");
        clear(FirebaseDatabase.class, "instance");
        clear(LocalBroadcastManager.class, "mInstance");
        clear(Common.class, "commonSingleton");
        FirebaseAuth.getInstance().signOut();
        Common.isDriverFound = false;
        Common.getInstantce();
        // the fresh Common's restore thread reads the empty book: no other rider's phone
        await(() -> Common.getInstantce().getOtherRiderPhone() == null);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(30.4660, 31.1848));
    }

    static void clear(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    /** Runs the main looper (without moving the clock) while background threads and the loopback server work. */
    static void idle() {
        for (int i = 0; i < 30; i++) step();
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
        idle();
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Home for the seed's rider, with its map ready and the rider's location shown. */
    ActivityController<Home> homeController;

    Home startHome() {
        Gson gson = new Gson();
        Common.getInstantce().setCurrentUser(
                gson.fromJson(gson.toJson(FirebaseDatabase.readNow("RidersInformation/" + RIDER)), User.class));
        homeController = Robolectric.buildActivity(Home.class).setup();
        Home home = homeController.get();
        await(() -> map(home) != null && !map(home).getMarkersForStandIn().isEmpty());
        return home;
    }

    static GoogleMap map(Home home) {
        GoogleMap[] map = new GoogleMap[1];
        home.mapFragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The FCM messages sent so far to the given token, as their data maps. */
    @SuppressWarnings("unchecked")
    List<Map<String, String>> sentTo(String token) {
        return server.sentMessages().stream().filter(m -> token.equals(m.get("to")))
                .map(m -> (Map<String, String>) m.get("data")).collect(Collectors.toList());
    }

    /** A driver's answer, sent through the loopback FCM server to this rider's token, as the driver's app does. */
    static void driverAnswers(String driverId, String response, long requestId) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("driver_id", driverId);
        data.put("response", response);
        data.put("request_id", Long.toString(requestId));
        Map<String, Object> body = new HashMap<>();
        body.put("to", FirebaseInstanceId.getInstance().getToken());
        body.put("data", data);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("fcm.url") + "fcm/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(c.getResponseCode() == 200);
        c.disconnect();
    }
}

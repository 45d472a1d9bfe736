package com.taldatec.wassalny_benha_rider.Helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.google.android.gms.maps.model.LatLng;
import com.taldatec.wassalny_benha_rider.Common.Common;
import com.taldatec.wassalny_benha_rider.model.Directions;
import com.taldatec.wassalny_benha_rider.model.Leg;
import com.taldatec.wassalny_benha_rider.model.TAG;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import java9.util.concurrent.CompletableFuture;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes, addresses and distances for the map screen.
 */
public class MapsUtils {
    /**
     * The project's Directions API key goes in place of the placeholder.
     */
    private static final String DIRECTIONS_API_KEY = "DIRECTIONS_API_KEY_PLACEHOLDER";

    /**
     * The driving leg from a driver to the rider, with the driver's key set on it. Completes
     * with null when no route is found.
     */
    public CompletableFuture<Leg> getDirectionInfo(String driverKey, Context context, LatLng from, LatLng to) {
        CompletableFuture<Leg> future = new CompletableFuture<>();
        getDirectionInfo(context, from, to, leg -> {
            if (leg != null) {
                leg.setDriverKey(driverKey);
            }
            future.complete(leg);
        });
        return future;
    }

    /**
     * The first leg of the first driving route, or null on any failure. The callback runs on the
     * main thread.
     */
    public void getDirectionInfo(Context context, LatLng from, LatLng to, Consumer<Leg> callback) {
        Common.getInstantce().getGoogleService()
                .getDirections("driving", toParam(from), toParam(to), DIRECTIONS_API_KEY)
                .enqueue(new Callback<Directions>() {
                    @Override
                    public void onResponse(@NonNull Call<Directions> call, @NonNull Response<Directions> response) {
                        Directions directions = response.body();
                        Leg leg = null;
                        if (directions != null && "OK".equals(directions.getStatus())
                                && directions.getRoutes() != null && !directions.getRoutes().isEmpty()) {
                            List<Leg> legs = directions.getRoutes().get(0).getLegs();
                            if (legs != null && !legs.isEmpty()) {
                                leg = legs.get(0);
                            }
                        }
                        callback.accept(leg);
                    }

                    @Override
                    public void onFailure(@NonNull Call<Directions> call, @NonNull Throwable t) {
                        Log.e(TAG.getTag(), "directions failed", t);
                        callback.accept(null);
                    }
                });
    }

    /**
     * "lat,lng" with Latin digits, whatever the default locale.
     */
    private static String toParam(LatLng point) {
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }

    /**
     * The first address line for the point, or "" when there is none. Blocks, so call it off
     * the main thread.
     */
    public String geocodeToAddress(Context context, LatLng point) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(point.latitude, point.longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                String line = addresses.get(0).getAddressLine(0);
                return line == null ? "" : line;
            }
        } catch (IOException e) {
            Log.e(TAG.getTag(), "geocoding failed", e);
        }
        return "";
    }

    /**
     * Straight-line distance in metres.
     */
    public float calculateDestinesBetween(Location from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.latitude, to.longitude, results);
        return results[0];
    }
}

// Stand-in for com.firebase.geofire.GeoQuery (GeoFire). While it has listeners it follows its reference with a value
// listener and compares each change with the keys inside the radius (haversine distance of each key's "l"): entered,
// exited, moved, data changed, and onGeoQueryReady after the first pass. Events arrive on the main looper.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.*;
import java.util.function.Consumer;

public class GeoQuery {
    private final DatabaseReference ref;
    private final GeoLocation center;
    private final double radiusKm;
    private final List<GeoQueryDataEventListener> listeners = new ArrayList<>();
    private final Map<String, DataSnapshot> inside = new LinkedHashMap<>();
    private boolean ready;
    /** Bumped by removeAllListeners: a pass stops once a listener ended the query. */
    private int generation;

    private final ValueEventListener watcher = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            update(snapshot);
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
        }
    };

    GeoQuery(DatabaseReference ref, GeoLocation center, double radiusKm) {
        this.ref = ref;
        this.center = center;
        this.radiusKm = radiusKm;
    }

    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        addGeoQueryDataEventListener(new KeyListener(listener));
    }

    /** A listener added after the first pass gets the keys inside, then onGeoQueryReady. */
    public void addGeoQueryDataEventListener(GeoQueryDataEventListener listener) {
        listeners.add(listener);
        if (listeners.size() == 1) {
            ref.addValueEventListener(watcher);
        } else if (ready) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (DataSnapshot s : new ArrayList<>(inside.values())) {
                    if (listeners.contains(listener)) listener.onDataEntered(s, GeoFire.getLocationValue(s));
                }
                if (listeners.contains(listener)) listener.onGeoQueryReady();
            });
        }
    }

    /** @throws IllegalArgumentException if the listener was not added */
    public void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        for (GeoQueryDataEventListener l : listeners) {
            if (l instanceof KeyListener && ((KeyListener) l).listener == listener) {
                removeGeoQueryEventListener(l);
                return;
            }
        }
        throw new IllegalArgumentException("Trying to remove listener that was removed or not added!");
    }

    /** @throws IllegalArgumentException if the listener was not added */
    public void removeGeoQueryEventListener(GeoQueryDataEventListener listener) {
        if (!listeners.remove(listener)) {
            throw new IllegalArgumentException("Trying to remove listener that was removed or not added!");
        }
        if (listeners.isEmpty()) removeAllListeners();
    }

    /** Removes every listener and stops following the reference. */
    public void removeAllListeners() {
        listeners.clear();
        ref.removeEventListener(watcher);
        inside.clear();
        ready = false;
        generation++;
    }

    private void update(DataSnapshot all) {
        int pass = generation;
        Map<String, DataSnapshot> now = new LinkedHashMap<>();
        for (DataSnapshot child : all.getChildren()) {
            GeoLocation l = GeoFire.getLocationValue(child);
            if (l != null && distanceKm(center, l) <= radiusKm) now.put(child.getKey(), child);
        }
        for (String key : new ArrayList<>(inside.keySet())) {
            if (!now.containsKey(key) && pass == generation) {
                inside.remove(key);
                each(l -> l.onDataExited(all.child(key)));
            }
        }
        for (DataSnapshot s : now.values()) {
            if (pass != generation) return;
            DataSnapshot old = inside.put(s.getKey(), s);
            GeoLocation location = GeoFire.getLocationValue(s);
            if (old == null) {
                each(l -> l.onDataEntered(s, location));
            } else if (!Objects.equals(old.child("l").getValue(), s.child("l").getValue())) {
                each(l -> l.onDataMoved(s, location));
            } else if (!Objects.equals(old.getValue(), s.getValue())) {
                each(l -> l.onDataChanged(s, location));
            }
        }
        if (!ready && pass == generation) {
            ready = true;
            each(GeoQueryDataEventListener::onGeoQueryReady);
        }
    }

    /** Calls each listener still registered when its turn comes. */
    private void each(Consumer<GeoQueryDataEventListener> event) {
        for (GeoQueryDataEventListener l : new ArrayList<>(listeners)) {
            if (listeners.contains(l)) event.accept(l);
        }
    }

    /** Haversine great-circle distance, Earth radius 6371 km. */
    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Passes the key events on to a GeoQueryEventListener. */
    private static final class KeyListener implements GeoQueryDataEventListener {
        final GeoQueryEventListener listener;

        KeyListener(GeoQueryEventListener listener) {
            this.listener = listener;
        }

        public void onDataEntered(DataSnapshot s, GeoLocation l) { listener.onKeyEntered(s.getKey(), l); }

        public void onDataExited(DataSnapshot s) { listener.onKeyExited(s.getKey()); }

        public void onDataMoved(DataSnapshot s, GeoLocation l) { listener.onKeyMoved(s.getKey(), l); }

        public void onDataChanged(DataSnapshot s, GeoLocation l) { }

        public void onGeoQueryReady() { listener.onGeoQueryReady(); }

        public void onGeoQueryError(DatabaseError error) { listener.onGeoQueryError(error); }
    }
}

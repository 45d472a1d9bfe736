// Stand-in for com.firebase.geofire.GeoFire (GeoFire) over the stand-in database: a location is stored under its key
// as {"g": 10-character geohash, "l": [lat, lng]}, merged with the key's other children.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import java.util.*;

public class GeoFire {
    final DatabaseReference ref;

    public GeoFire(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> values = new HashMap<>();
        values.put("g", geoHash(location.latitude, location.longitude));
        values.put("l", Arrays.asList(location.latitude, location.longitude));
        ref.child(key).updateChildren(values);
    }

    /** Keys within radius kilometres of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(ref, center, radius);
    }

    /** The location in the snapshot's "l" child, or null when it has no valid one. */
    public static GeoLocation getLocationValue(DataSnapshot snapshot) {
        Object l = snapshot.child("l").getValue();
        if (!(l instanceof List) || ((List<?>) l).size() != 2) return null;
        Object lat = ((List<?>) l).get(0), lng = ((List<?>) l).get(1);
        if (!(lat instanceof Number) || !(lng instanceof Number)) return null;
        return new GeoLocation(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
    }

    /** Standard base32 geohash: bits alternate longitude, latitude, halving each range. */
    static String geoHash(double lat, double lng) {
        double[][] ranges = {{-180, 180}, {-90, 90}};
        StringBuilder hash = new StringBuilder();
        for (int bit = 0, ch = 0; hash.length() < 10; bit++) {
            double[] r = ranges[bit % 2];
            double value = bit % 2 == 0 ? lng : lat, mid = (r[0] + r[1]) / 2;
            ch = ch << 1 | (value > mid ? 1 : 0);
            r[value > mid ? 0 : 1] = mid;
            if (bit % 5 == 4) {
                hash.append("0123456789bcdefghjkmnpqrstuvwxyz".charAt(ch));
                ch = 0;
            }
        }
        return hash.toString();
    }
}

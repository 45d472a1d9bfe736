// Stand-in for the device's geocoder, which has no provider under Robolectric: a Robolectric shadow of
// android.location.Geocoder, named in robolectric.properties, that answers a reverse lookup with the listed place of
// the Places stand-in (stubs/places.json) nearest to the point, when it lies within 500 m.
package geocoder;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment;
import com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment.ListedPlace;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class PlaceListGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        ListedPlace nearest = null;
        float best = 500;
        float[] metres = new float[1];
        for (ListedPlace place : SupportPlaceAutocompleteFragment.listedPlaces()) {
            Location.distanceBetween(latitude, longitude, place.getLatLng().latitude, place.getLatLng().longitude, metres);
            if (metres[0] < best) {
                best = metres[0];
                nearest = place;
            }
        }
        List<Address> found = new ArrayList<>();
        if (nearest != null && maxResults > 0) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, nearest.getAddress().toString());
            address.setLatitude(nearest.getLatLng().latitude);
            address.setLongitude(nearest.getLatLng().longitude);
            found.add(address);
        }
        return found;
    }
}

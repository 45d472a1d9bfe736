// Stand-in: replaces com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment. Its view is an
// EditText; the search/done key looks the typed text up with Android's Geocoder and reports the first address.
package com.google.android.libraries.places.compat.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.AutocompleteFilter;
import com.google.android.libraries.places.compat.Place;

import java.util.List;

public class SupportPlaceAutocompleteFragment extends Fragment {

    private EditText input;
    private CharSequence hint, text;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        input = new EditText(inflater.getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setHint(hint);
        input.setText(text);
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_DONE) return false;
            searchForStandIn(v.getText().toString());
            return true;
        });
        return input;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) input.setHint(hint);
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (input != null) input.setText(text);
    }

    /** No effect: Geocoder takes a box only as a hard limit, not as a bias. */
    public void setBoundsBias(LatLngBounds bounds) {
    }

    /** No effect: Geocoder has no place types. */
    public void setFilter(AutocompleteFilter filter) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Stand-in only (the search key calls it): geocodes the text on a plain thread, then on the main looper
     * hands the first address to onPlaceSelected, or an ERROR status to onError when nothing is found.
     */
    public void searchForStandIn(String query) {
        Context context = requireContext().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Place place = null;
            String error = "No place found for \"" + query + "\"";
            try {
                List<Address> found = new Geocoder(context).getFromLocationName(query, 1);
                if (found != null && !found.isEmpty() && found.get(0).hasLatitude() && found.get(0).hasLongitude()) {
                    place = toPlace(found.get(0), query);
                }
            } catch (Exception e) {
                error = "Geocoder failed: " + e.getMessage();
            }
            Place result = place;
            String message = error;
            main.post(() -> {
                if (listener == null) return;
                if (result != null) listener.onPlaceSelected(result);
                else listener.onError(new Status(CommonStatusCodes.ERROR, message));
            });
        }).start();
    }

    private static Place toPlace(Address a, String query) {
        String name = a.getFeatureName() != null ? a.getFeatureName() : query;
        String address = a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null ? a.getAddressLine(0) : query;
        LatLng latLng = new LatLng(a.getLatitude(), a.getLongitude());
        return new Place() {
            public String getId() {
                return latLng.latitude + "," + latLng.longitude;
            }

            public CharSequence getName() {
                return name;
            }

            public CharSequence getAddress() {
                return address;
            }

            public LatLng getLatLng() {
                return latLng;
            }
        };
    }
}

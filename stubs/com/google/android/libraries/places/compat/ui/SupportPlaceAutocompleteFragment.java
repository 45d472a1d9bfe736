// Stand-in: replaces com.google.android.libraries.places.compat.ui.SupportPlaceAutocompleteFragment. Its view is an
// EditText; the search/done key looks the typed text up in a small place list (stubs/places.json) and reports the first
// match.
package com.google.android.libraries.places.compat.ui;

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

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;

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

    /** No effect: the place list is small enough to search whole. */
    public void setBoundsBias(LatLngBounds bounds) {
    }

    /** No effect: the place list has no place types. */
    public void setFilter(AutocompleteFilter filter) {
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Stand-in only (the search key calls it): looks the text up in the place list named by the system property
     * "places.list" (case-insensitive, contained in a name or the address), then on the main looper hands the first
     * match to onPlaceSelected, or an ERROR status to onError when none matches.
     */
    public void searchForStandIn(String query) {
        String text = query.trim().toLowerCase(Locale.ROOT);
        Place found = null;
        for (ListedPlace place : listedPlaces()) {
            if (!text.isEmpty() && (place.name.toLowerCase(Locale.ROOT).contains(text)
                    || place.address.toLowerCase(Locale.ROOT).contains(text))) {
                found = place;
                break;
            }
        }
        Place result = found;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (result != null) listener.onPlaceSelected(result);
            else listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for \"" + query + "\""));
        });
    }

    /** Stand-in only: the place list named by the system property "places.list"; the geocoder stand-in reads it too. */
    public static ListedPlace[] listedPlaces() {
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("places.list")))) {
            return new Gson().fromJson(in, ListedPlace[].class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the place list", e);
        }
    }

    /** One entry of the place list. */
    public static final class ListedPlace implements Place {
        String name, address;
        double lat, lng;

        public CharSequence getAddress() {
            return address;
        }

        public LatLng getLatLng() {
            return new LatLng(lat, lng);
        }
    }
}

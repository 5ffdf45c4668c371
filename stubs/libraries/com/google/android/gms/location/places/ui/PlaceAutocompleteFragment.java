// Stand-in for Google Places' autocomplete box, whose server can't be had here: a plain text
// field of id place_autocomplete_search_input that suggests nothing. Text of the form
// "latitude, longitude", confirmed with the keyboard's action, becomes the selected place; other
// text goes to the listener's onError. See README.md.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocompleteFragment extends Fragment {

    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;
    private EditText searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchInput = new EditText(getActivity());
        searchInput.setId(getResources().getIdentifier("place_autocomplete_search_input", "id", getActivity().getPackageName()));
        searchInput.setHint("Zoeken");
        searchInput.setSingleLine();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                select(view.getText().toString());
                return true;
            }
        });
        return searchInput;
    }

    private void select(String text) {
        if (listener == null) {
            return;
        }
        // Text such as "52.1, 5.3" gives two parts and a place at 52.1, 5.3; a third comma or a
        // part that is not a number leads to onError.
        String[] coordinates = text.split(",");
        try {
            if (coordinates.length == 2) {
                final LatLng latLng = new LatLng(Double.parseDouble(coordinates[0].trim()), Double.parseDouble(coordinates[1].trim()));
                listener.onPlaceSelected(new Place() {
                    @Override
                    public LatLng getLatLng() {
                        return latLng;
                    }
                });
                return;
            }
        } catch (NumberFormatException e) {
            // not coordinates: no place found
        }
        listener.onError(new Status(CommonStatusCodes.ERROR, "Geen plaats gevonden voor \"" + text + "\""));
    }

    public void setText(CharSequence text) {
        if (searchInput != null) {
            searchInput.setText(text);
        }
    }

    public void setFilter(AutocompleteFilter filter) {
        // The filter is kept but never read, so no country limit applies here; the library applies
        // it to its suggestions.
        this.filter = filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}

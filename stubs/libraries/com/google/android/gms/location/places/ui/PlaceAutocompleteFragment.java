// Stand-in for Google Places' autocomplete box, whose server can't be had here: a plain text
// field of id place_autocomplete_search_input that suggests nothing. It keeps the filter and the
// listener, so whoever has a Place can hand it to the listener. See README.md.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.location.places.AutocompleteFilter;

public class PlaceAutocompleteFragment extends Fragment {

    private AutocompleteFilter filter;
    private PlaceSelectionListener listener;
    private EditText searchInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchInput = new EditText(getActivity());
        searchInput.setId(getResources().getIdentifier("place_autocomplete_search_input", "id", getActivity().getPackageName()));
        searchInput.setHint("Zoeken");
        return searchInput;
    }

    public void setText(CharSequence text) {
        if (searchInput != null) {
            searchInput.setText(text);
        }
    }

    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }
}

/*
 * Builds the content of a map marker's info window from the Location stored as the marker's tag,
 * showing its name, first address line, and postal code with city. A caller-supplied
 * OnInfoButtonPressed callback receives that Location when the window's button view is clicked.
 */
package com.velderex.ConferenceApp.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.velderex.ConferenceApp.Models.Location;
import com.velderex.ConferenceApp.R;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /* Static members */
    public static abstract class OnInfoButtonPressed {
        public abstract void clicked(Location location);
    }


    /* Member variables */
    Context context;
    OnInfoButtonPressed onInfoButtonPressed;

    /* Constructors */
    public InfoWindowAdapter(Context context, OnInfoButtonPressed onInfoButtonPressed) {
        this.context = context;
        this.onInfoButtonPressed = onInfoButtonPressed;
    }

    /* GoogleMap.InfoWindowAdapter methods */
    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null makes the map keep its default window frame and ask getInfoContents for
        // the inner content.
        return null;
    }
    @Override
    public View getInfoContents(Marker marker) {
        View infoView;
        // The cast requires each marker's tag to be a Location.
        final Location location = (Location)marker.getTag();

        /* Get info window layout */
        LayoutInflater inflater = LayoutInflater.from(this.context);

        infoView = inflater.inflate(R.layout.map_info_window, null, false);

        /* Link the components and set their values */
        TextView titleTextView = (TextView) infoView.findViewById(R.id.title);
        TextView addressTextView = (TextView) infoView.findViewById(R.id.address_line);
        TextView postalCityTextView = (TextView) infoView.findViewById(R.id.postal_code_city_line);
        LinearLayout mapInfoButton = (LinearLayout) infoView.findViewById(R.id.map_info_button);

        titleTextView.setText(location.getName());
        addressTextView.setText(location.getAddress1());
        // Joins postal code and city with one space, for example 12345 and Springfield give "12345
        // Springfield".
        postalCityTextView.setText(String.format("%s %s", location.getPostalCode(), location.getCity()));
        mapInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured Location is passed on only when a callback was supplied.
                if (onInfoButtonPressed != null) {
                    onInfoButtonPressed.clicked(location);
                }
            }
        });
        return infoView;
    }
}

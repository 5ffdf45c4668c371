/*
 * Fullscreen screen showing a MapFragment built with the location display modes from the launching
 * intent. It remembers the attached map fragment so Back is offered to it first. Only when the
 * fragment declines does the usual back stack pop, or token clearing and exit, take place.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;
import android.app.FragmentManager;

import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Fragments.MapFragment;
import com.velderex.ConferenceApp.UserAgentInterceptorWithToken;

import java.util.ArrayList;

public class MapActivity extends FullscreenActivity {

    @Override
    public Fragment createInitialFragment() {
        final ArrayList<ConfigurationDefinition.LocationDisplayMode> displayModes =
                (ArrayList<ConfigurationDefinition.LocationDisplayMode>) getIntent().getSerializableExtra("locationDisplayModes");
        final MapFragment fragment = new MapFragment();
        fragment.setDisplayModes(displayModes);
        return fragment;
    }

    Fragment fragment;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof MapFragment) {
            // Set when the framework attaches the fragment, so it also points at a fragment
            // restored after recreation, not only one made by createInitialFragment.
            this.fragment = fragment;
        }
    }

    @Override
    public void onBackPressed() {

        final FragmentManager fragmentManager = this.getFragmentManager();

        if (this.fragment instanceof MapFragment) {
            final MapFragment mapFragment = (MapFragment)this.fragment;
            // A true result means the map handled Back itself, so nothing else happens.
            if (mapFragment.backButtonPressed()) {
                return;
            }
        }

        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            UserAgentInterceptorWithToken.setToken("");
            super.onBackPressed();
        }
    }
}

/*
 * Supplies the master pane for a MasterDetailActivity: an EventListFragment fed by the provider
 * passed in the launching intent.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;

import com.velderex.ConferenceApp.Fragments.EventListFragment;
import com.velderex.ConferenceApp.Providers.EventProvider;

public class EventsActivity extends MasterDetailActivity {
    @Override
    public Fragment createInitialMasterFragment() {
        // Read from the "provider" extra; null when the extra is absent.
        final EventProvider provider = (EventProvider) getIntent().getSerializableExtra("provider");
        final EventListFragment eventListFragment = new EventListFragment();
        eventListFragment.setProvider(provider);
        return eventListFragment;
    }
}

/*
 * Supplies the master pane for a MasterDetailActivity: a ContactListFragment configured with the
 * display modes passed in the launching intent.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;

import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Fragments.ContactListFragment;

import java.util.ArrayList;

public class ContactsActivity extends MasterDetailActivity {
    @Override
    public Fragment createInitialMasterFragment() {
        // Reads the list stored under "contactDisplayModes"; when the intent lacks that extra the
        // fragment receives null.
        final ArrayList<ConfigurationDefinition.ContactDisplayMode> displayModes =
                (ArrayList<ConfigurationDefinition.ContactDisplayMode>) getIntent().getSerializableExtra("contactDisplayModes");
        final ContactListFragment fragment = new ContactListFragment();
        fragment.setContactDisplayModes(displayModes);
        return fragment;
    }
}

/*
 * Supplies the master pane for a MasterDetailActivity: a DocumentListFragment configured with the
 * document display modes from the launching intent.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;

import com.velderex.ConferenceApp.Fragments.DocumentListFragment;
import com.velderex.ConferenceApp.Models.Document;

import java.util.ArrayList;

public class DocumentsActivity extends MasterDetailActivity {
    @Override
    public Fragment createInitialMasterFragment() {
        // Reads the list under "documentDisplayModes"; null if the launching intent did not set
        // it.
        final ArrayList<Document.DisplayMode> displayModes =
                (ArrayList<Document.DisplayMode>) getIntent().getSerializableExtra("documentDisplayModes");
        final DocumentListFragment fragment = new DocumentListFragment();
        fragment.setDisplayModes(displayModes);
        return fragment;
    }
}

/*
 * Supplies the master pane of a master-detail screen: a SearchFragment given the list of search
 * sources that the launching intent passed under the searchSources extra.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;

import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Fragments.SearchFragment;

import java.util.ArrayList;

public class SearchActivity extends MasterDetailActivity {
    /* Activity methods */
    @Override
    public Fragment createInitialMasterFragment() {
        // The cast expects the extra to be an ArrayList of SearchSource; a missing extra comes
        // back as null and is handed to the fragment unchanged.
        ArrayList<ConfigurationDefinition.SearchSource> searchSources =
                (ArrayList<ConfigurationDefinition.SearchSource>)getIntent().getSerializableExtra("searchSources");
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setSearchSources(searchSources);
        return searchFragment;
    }
}

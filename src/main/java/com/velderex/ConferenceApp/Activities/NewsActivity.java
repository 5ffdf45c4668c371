/*
 * Supplies the master pane for a MasterDetailActivity: a NewsListFragment configured with the news
 * display modes from the launching intent.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;

import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Fragments.NewsListFragment;

import java.util.ArrayList;

public class NewsActivity extends MasterDetailActivity {
    @Override
    public Fragment createInitialMasterFragment() {
        // Reads the list under "newsDisplayModes"; null when the intent lacks it.
        final ArrayList<ConfigurationDefinition.NewsDisplayMode> displayModes =
                (ArrayList<ConfigurationDefinition.NewsDisplayMode>) getIntent().getSerializableExtra("newsDisplayModes");
        final NewsListFragment fragment = new NewsListFragment();
        fragment.setDisplayModes(displayModes);
        return fragment;
    }
}

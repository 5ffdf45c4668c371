/*
 * Master-detail screen whose master is a ProgramListFragment fed by the provider from the intent.
 * Its narrow-screen layout rule keeps the master visible one back stack level longer than the base
 * class does.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.res.Configuration;
import android.view.View;

import com.velderex.ConferenceApp.Fragments.ProgramListFragment;
import com.velderex.ConferenceApp.Providers.ProgramProvider;

public class ProgramsActivity extends MasterDetailActivity {
    @Override
    public Fragment createInitialMasterFragment() {
        final ProgramProvider programProvider = (ProgramProvider) getIntent().getSerializableExtra("provider");
        final ProgramListFragment fragment = new ProgramListFragment();
        fragment.setProvider(programProvider);
        return fragment;
    }

    @Override
    public void layoutFragments() {

        final Configuration configuration = this.getResources().getConfiguration();

        if (configuration.screenWidthDp < 960) {
            // On narrow screens, show only one frame at a time, master or detail
            final FragmentManager fragmentManager = this.getFragmentManager();
            // The threshold is two entries, not one: with 0 or 1 entries the master stays shown,
            // and from 2 on the detail replaces it. E.g. a count of 1 at 600 dp still shows the
            // master.
            if (fragmentManager.getBackStackEntryCount() < 2) {
                this.masterFrameLayout.setVisibility(View.VISIBLE);
                this.detailFrameLayout.setVisibility(View.GONE);
            } else {
                this.masterFrameLayout.setVisibility(View.GONE);
                this.detailFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}

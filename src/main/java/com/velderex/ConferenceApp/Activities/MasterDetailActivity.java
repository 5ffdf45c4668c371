/*
 * Base for drawer screens with a master frame and a detail frame. onCreate inflates the layout,
 * wires the drawer and adds the subclass's master fragment on a fresh start. It also re-runs
 * layoutFragments on every back stack change, so the back stack depth decides which frame is
 * visible on narrow screens. onStart lays out again and submits a statistic when a provider is
 * configured. Back pops the back stack before clearing the token and leaving.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.FrameLayout;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.R;
import com.velderex.ConferenceApp.UserAgentInterceptorWithToken;

public abstract class MasterDetailActivity extends DrawerActivity {

    public FrameLayout masterFrameLayout;
    public FrameLayout detailFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.activity_master_detail);

        // The toolbar
        super.onCreate(savedInstanceState);
        super.setDrawerToggle();

        // The drawer with navigation options
        final NavigationView navigationView = this.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Content view
        this.masterFrameLayout = this.findViewById(R.id.masterFrameLayout);
        this.detailFrameLayout = this.findViewById(R.id.detailFrameLayout);

        // Fragments
        final FragmentManager fragmentManager = this.getFragmentManager();
        // Each push or pop changes the back stack count that layoutFragments reads, so the visible
        // frame follows navigation without callers re-laying out.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                MasterDetailActivity.this.layoutFragments();
            }
        });

        final Fragment preexistingFragment = fragmentManager.findFragmentById(R.id.masterFrameLayout);
        // Only on a fresh start: after recreation the restored master fragment is kept instead of
        // a second one being added.
        if (preexistingFragment == null) {
            final Fragment initialMasterFragment = this.createInitialMasterFragment();
            fragmentManager.beginTransaction().add(R.id.masterFrameLayout, initialMasterFragment).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs here because a recreation with a different screen width, such as after
        // rotation, produces no back stack change to trigger the listener.
        this.layoutFragments();

        if (Configuration.getInstance().getStatisticProvider(this) != null) {
            Configuration.getInstance().getStatisticProvider(this).submitStatistic(this);
        }
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = this.getFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            // Empties the shared token so later requests send a blank Authentication-token header.
            UserAgentInterceptorWithToken.setToken("");
            super.onBackPressed();
        }
    }

    public abstract Fragment createInitialMasterFragment();

    public void layoutFragments() {
        final android.content.res.Configuration configuration = this.getResources().getConfiguration();
        // Below 960 dp only one frame is shown: the master with an empty back stack, otherwise the
        // detail. At 960 dp or wider the visibilities are left as the layout or earlier calls set
        // them. E.g. width 600 dp with one back stack entry hides the master and shows the detail.
        if (configuration.screenWidthDp < 960) {
            // On narrow screens, show only one frame at a time, master or detail
            final FragmentManager fragmentManager = this.getFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                this.masterFrameLayout.setVisibility(View.VISIBLE);
                this.detailFrameLayout.setVisibility(View.GONE);
            } else {
                this.masterFrameLayout.setVisibility(View.GONE);
                this.detailFrameLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}

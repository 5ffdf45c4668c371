/*
 * Base for drawer screens that show one fragment filling the content area. onCreate inflates the
 * fullscreen layout, hooks the navigation drawer to this activity, and adds the subclass's
 * fragment from createInitialFragment only on a fresh start. Back pops the fragment back stack
 * first. Once the stack is empty, it clears the shared request token before leaving.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.widget.FrameLayout;

import com.velderex.ConferenceApp.R;
import com.velderex.ConferenceApp.UserAgentInterceptorWithToken;

public abstract class FullscreenActivity extends DrawerActivity {

    public FrameLayout fullscreenFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_fullscreen);

        // The toolbar
        super.onCreate(savedInstanceState);
        super.setDrawerToggle();

        // The drawer with navigation options
        final NavigationView navigationView = this.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        this.fullscreenFrameLayout = this.findViewById(R.id.fullscreenFrameLayout);

        final FragmentManager fragmentManager = this.getFragmentManager();

        final Fragment preexistingFragment = fragmentManager.findFragmentById(R.id.fullscreenFrameLayout);
        // After a recreation the fragment manager restores the fragment already in the frame, so
        // adding another here would stack a duplicate on top of it.
        if (preexistingFragment == null) {
            final Fragment newFragment = this.createInitialFragment();
            fragmentManager.beginTransaction().add(R.id.fullscreenFrameLayout, newFragment).commit();
        }
    }

    @Override
    public int getContentFragmentFrameLayoutResourceID() {
        return R.id.fullscreenFrameLayout;
    }

    @Override
    public void onBackPressed() {
        final FragmentManager fragmentManager = this.getFragmentManager();
        // Back first pops the entries on the back stack, then leaves the screen.
        if (fragmentManager.getBackStackEntryCount() <= 0) {
            // Clearing the static token means requests made after this screen closes carry an
            // empty Authentication-token header.
            UserAgentInterceptorWithToken.setToken("");
            super.onBackPressed();
        } else {
            fragmentManager.popBackStack();
        }
    }

    public abstract Fragment createInitialFragment();
}

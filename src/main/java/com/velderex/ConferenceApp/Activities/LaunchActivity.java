/*
 * Starts the first configured tab's intent, then finishes so the launcher is not left on the back
 * stack.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Activity;
import android.os.Bundle;

import com.velderex.ConferenceApp.Configuration;

/**
 * Launcher: opens the first configured tab.
 */
public class LaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(Configuration.getInstance().getTabDefinitions(this).get(0).createIntent(this));
        finish();
    }
}

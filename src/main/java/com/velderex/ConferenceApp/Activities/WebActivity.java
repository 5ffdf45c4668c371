/*
 * Shows a full-screen WebViewFragment whose content is the serializable content extra from the
 * launching intent.
 */
package com.velderex.ConferenceApp.Activities;

import android.app.Fragment;

import com.velderex.ConferenceApp.Fragments.WebViewFragment;

public class WebActivity extends FullscreenActivity {
    @Override
    public Fragment createInitialFragment() {
        // A missing extra yields null, which is passed on to the fragment as is.
        WebViewFragment.Content content = (WebViewFragment.Content) getIntent().getSerializableExtra("content");
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setContent(content);
        return webViewFragment;
    }
}

/*
 * Routes links that use the app's own URL scheme. handleURL strips the scheme prefix and reads the
 * first path segment. It then either opens ModalActivity on a page under the API base URL, or
 * starts the tab whose content is the program list and finishes the current screen.
 */
package com.velderex.ConferenceApp.Activities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.R;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

    public void handleURL(final String urlString) {
        // For "<scheme>://modal/pages/info" the prefix is removed and the split with limit 2
        // yields ["modal", "pages/info"], so any further slashes stay in the second part. Without
        // a slash, the modal branch is skipped.
        final String strippedURL = urlString.replace(this.getResources().getString(R.string.url_scheme) + "://", "");
        final String[] components = strippedURL.split("/", 2);
        final String path = components[0];
        if (path.equalsIgnoreCase("modal") && components.length > 1) {
            final String absoluteURL = Configuration.getAPIBaseURL() + "/" + components[1];
            final Intent intent = new Intent(this, ModalActivity.class);
            intent.putExtra("url", absoluteURL);
            this.startActivity(intent);
        } else if(path.equalsIgnoreCase("programs")) {
            final List<ConfigurationDefinition.TabDefinition> tabDefinitions = Configuration.getInstance().getTabDefinitions(this);
            for (final ConfigurationDefinition.TabDefinition tabDefinition : tabDefinitions) {
                if (tabDefinition.getContentItem().getContentType() == ConfigurationDefinition.TabDefinition.ContentItem.ContentType.PROGRAMS) {
                    final Intent intent = tabDefinition.createIntent(this);
                    this.startActivity(intent);
                    this.finish();
                }
            }
        }
    }
}

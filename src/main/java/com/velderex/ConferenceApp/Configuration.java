package com.velderex.ConferenceApp;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Fragments.WebViewFragment;
import com.velderex.ConferenceApp.Providers.LocalContentProvider;
import com.velderex.ConferenceApp.Providers.PushNotificationProvider;
import com.velderex.ConferenceApp.Providers.RemoteContentProvider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configuration class
 * <p>
 * This class is used for configuration the app.
 */
public class Configuration extends DefaultConfiguration {
    /**
     * Created eagerly when the class loads, so every getInstance call returns the same object.
     */
    private static Configuration instance = new Configuration();

    @NonNull
    public static Configuration getInstance() {
        return instance;
    }

    // Put the base URL for the API as string in apiBaseURL; the conference.apiBaseURL system
    // property overrides it.
    private static String apiBaseURL = System.getProperty("conference.apiBaseURL", "https://conference.example");

    /*
        Return with the getPushNotificationProvider method a provider with push notifications
        or return a provider which always returns an empty list, a null value or throw an exception.
     */
    @Nullable
    @Override
    public PushNotificationProvider getPushNotificationProvider(Context context) {
        // Null means no push notification provider is configured for this build.
        return null;
    }

    @Nullable
    @Override
    public StatisticProvider getStatisticProvider(Context context) {
        // A new remote provider is built on each call; nothing is cached between calls.
        return new RemoteContentProvider(context, apiBaseURL);
    }

    /*
        Configure the tabs here
     */
    @NonNull
    @Override
    public List<ConfigurationDefinition.TabDefinition> getTabDefinitions(Context context) {
        // Null when external storage is unavailable; the app's own files directory serves then.
        File contentBaseDir = context.getExternalFilesDir(null);
        if (contentBaseDir == null) {
            contentBaseDir = context.getFilesDir();
        }
        String contentBaseURL = contentBaseDir.getAbsolutePath();
        // Built only for its constructor's side effects; the instance is not kept.
        new LocalContentProvider(apiBaseURL, contentBaseURL);
        RemoteContentProvider remoteContentProvider = new RemoteContentProvider(context, apiBaseURL);

        // The order of this list sets the order of the tabs. Each tab pairs a title and image name
        // with the content it opens.
        return Arrays.asList(
                new TabDefinition(
                        "Smoelenboek",
                        "Contacts",
                        TabDefinition.ContentItem.contactsContentItem(new ArrayList<>(Arrays.asList(
                                new ContactDisplayMode("Personen", ContactDisplayMode.ContactType.CONTACTS, ContactDisplayMode.Order.CATEGORIZED, remoteContentProvider)
                        )))
                ),
                new TabDefinition(
                        "Info",
                        "Contact",
                        TabDefinition.ContentItem.webContentItem(WebViewFragment.Content.showURLContent(apiBaseURL + "/api/static_contents/app_info.html"))
                )
        );
    }

    /**
     * Static accessor so code without the instance can build API URLs.
     */
    static public String getAPIBaseURL() {
        return apiBaseURL;
    }
}

/*
 * Fallback ConfigurationDefinition: it supplies no push or statistic provider, disallows user
 * registration and returns no tab list. It maps the three text weights to the platform default
 * typefaces and loads the icon font from the app's assets once.
 */
package com.velderex.ConferenceApp;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Providers.PushNotificationProvider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;

import java.util.List;

/**
 * Default configuration tailored to the most basic conference app.
 */
class DefaultConfiguration implements ConfigurationDefinition {

    /**
     * Shared by all instances; stays null until the first getIconTypeface call loads it.
     */
    static Typeface iconTypeface;

    @Override
    @Nullable
    public PushNotificationProvider getPushNotificationProvider(Context context) {
        return null;
    }

    @Override
    @Nullable
    public StatisticProvider getStatisticProvider(Context context) {
        // Null here means no statistics, which MasterDetailActivity checks before submitting.
        return null;
    }

    @Override
    @Nullable
    public boolean getAllowUserRegistration() {return false;}

    @Override
    @NonNull
    public List<TabDefinition> getTabDefinitions(final Context context) {
        return null;
    }

    @Override
    @Nullable
    public Typeface getRegularTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    @Override
    @Nullable
    public Typeface getMediumTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    @Override
    @Nullable
    public Typeface getBoldTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    @Override
    @Nullable
    public Typeface getIconTypeface(Context context) {

        // Loads FontAwesome.otf from assets on first use and reuses it afterwards; the context is
        // only read on that first call.
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "FontAwesome.otf");
        }
        return iconTypeface;
    }
}

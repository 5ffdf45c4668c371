/*
 * Contract for loading organizations, contacts and the filter options for them, all
 * asynchronously. Each call takes a context, a forceReload flag and a listener that receives
 * either a provider result set or a provider error.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Models.Filter;

import java.util.ArrayList;

public interface ContactProvider extends Provider {

    interface GetContactsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    interface GetContactFiltersListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    /**
     * Organizations and contacts use the same listener type, so a caller can handle both lists
     * alike. The keyword and the filter list may both be null.
     */
    void getOrganizations(
        @NonNull Context context,
        boolean forceReload,
        @Nullable String keyword,
        @Nullable ArrayList<Filter> filters,
        @NonNull GetContactsListener listener
    );

    void getContacts(
        @NonNull Context context,
        boolean forceReload,
        @Nullable String keyword,
        @Nullable ArrayList<Filter> filters,
        @NonNull GetContactsListener listener
    );

    void getContactFilters(
        @NonNull Context context,
        boolean forceReload,
        @NonNull GetContactFiltersListener listener
    );
}

/*
 * Contract for loading events asynchronously; the listener receives either a provider result set
 * or a provider error.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

public interface EventProvider extends Provider {

    interface GetEventsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    void getEvents(
        @NonNull Context context,
        boolean forceReload,
        @NonNull GetEventsListener listener
    );
}

/*
 * Contract for loading locations asynchronously; the listener receives either a provider result
 * set or a provider error.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

public interface LocationProvider extends Provider {

    interface GetLocationsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    void getLocations(
        @NonNull Context context,
        boolean forceReload,
        @NonNull GetLocationsListener listener
    );
}

/*
 * Declares two operations. Registering a device token for push delivery returns nothing and has no
 * listener. Fetching earlier notifications runs asynchronously, takes a reload flag, and reports a
 * result set or an error to its listener.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Registers the device for push notifications and supplies the notifications sent before.
 */
public interface PushNotificationProvider extends Provider {

    interface GetPushNotificationsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    void registerForPushNotifications(@NonNull Context context, @NonNull String deviceToken);

    void getPushNotifications(
        @NonNull Context context,
        boolean forceReload,
        @NonNull GetPushNotificationsListener listener
    );
}

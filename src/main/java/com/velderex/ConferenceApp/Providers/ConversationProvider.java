/*
 * Contract for loading conversations asynchronously, with a forceReload flag and a listener that
 * receives either a result set or a provider error.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

public interface ConversationProvider extends Provider {

    interface GetConversationsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    void getConversations(
        @NonNull Context context,
        boolean forceReload,
        @NonNull GetConversationsListener listener
    );
}

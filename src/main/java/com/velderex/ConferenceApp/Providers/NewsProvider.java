package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Supplies news items and their categories through a listener.
 */
public interface NewsProvider extends Provider {

    /**
     * The result comes back through onSuccess with a ResultSet or through onFailure with an Error.
     */
    interface GetNewsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    /**
     * A null categories asks for news of every category.
     */
    void getNews(
        @NonNull Context context,
        boolean forceReload,
        String[] categories,
        @NonNull GetNewsListener listener
    );
}

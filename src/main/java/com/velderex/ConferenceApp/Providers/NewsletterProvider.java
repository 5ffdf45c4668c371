/*
 * Declares an asynchronous fetch of newsletter issues. The caller passes a context, a flag to
 * force a reload, and a listener that receives either a result set or an error.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Supplies newsletter issues through a listener.
 */
public interface NewsletterProvider extends Provider {

    interface GetNewslettersListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    void getNewslettersIssues(
        @NonNull Context context,
        boolean forceReload,
        @NonNull GetNewslettersListener listener
    );
}

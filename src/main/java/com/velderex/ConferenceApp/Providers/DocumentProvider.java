package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Supplies documents and their categories through a listener.
 */
public interface DocumentProvider extends Provider {

    /**
     * The result comes back through onSuccess with a ResultSet or through onFailure with an Error.
     */
    interface GetDocumentsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    /**
     * A null documentTypes asks for every type.
     */
    void getDocuments(
        @NonNull Context context,
        boolean forceReload,
        String[] documentTypes,
        @NonNull GetDocumentsListener listener
    );
}

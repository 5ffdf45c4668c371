/*
 * Declares the recording of one statistic, described by a resource and by the referrer that led to
 * it, each given as an id, a type and a data string. A listener is told of success or of an error.
 * submitStatistic takes only a context and reports nothing back.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Records usage statistics on the device and submits them in one batch.
 */
public interface StatisticProvider extends Provider {

    interface RecordStatisticListener {
        void onSuccess();
        void onFailure(Provider.Error error);
    }

    void recordStatistic(
        @NonNull Context context,
        int resourceID,
        @NonNull String resourceData,
        @NonNull String resourceType,
        int referrerID,
        @NonNull String referrerType,
        @NonNull String referrerData,
        @NonNull RecordStatisticListener listener
    );

    void submitStatistic(@NonNull Context context);
}

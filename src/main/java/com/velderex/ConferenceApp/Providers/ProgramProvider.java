/*
 * Declares two asynchronous fetches: all programs, and the schedule of the one program picked by
 * programID. Each fetch takes a flag to force a reload and reports through its own listener, with
 * a result set on success or a provider error on failure.
 */
package com.velderex.ConferenceApp.Providers;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Supplies the programs and the schedule of one program through listeners.
 */
public interface ProgramProvider extends Provider {

    interface GetProgramsListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    interface GetScheduleListener {
        void onSuccess(Provider.ResultSet resultSet);
        void onFailure(Provider.Error error);
    }

    void getPrograms(
        @NonNull Context context,
        boolean forceReload,
        @NonNull GetProgramsListener listener
    );

    void getProgram(
        @NonNull Context context,
        boolean forceReload,
        int programID,
        @NonNull GetScheduleListener listener
    );
}

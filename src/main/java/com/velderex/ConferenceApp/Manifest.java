package com.velderex.ConferenceApp;

public final class Manifest {
    /**
     * Permission required to receive push notifications
     */
    public static final class permission {
        /**
         * Name of the permission guarding push messages for this package.
         */
        public static final String C2D_MESSAGE = "com.velderex.ExampleConference.permission.C2D_MESSAGE";
    }
}

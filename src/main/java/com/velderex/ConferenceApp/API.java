/*
 * Holds the API version as public static major, minor and revision numbers.
 */
package com.velderex.ConferenceApp;

public class API {
    public static int MAJOR_VERSION = 2;
    public static int MINOR_VERSION = 0;
    public static int REVISION = 0;
}

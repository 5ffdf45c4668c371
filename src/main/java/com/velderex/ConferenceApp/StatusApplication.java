package com.velderex.ConferenceApp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application that tells its subclass when the app comes to the foreground, goes to the
 * background and is torn down, by counting its started activities.
 */
public class StatusApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * The number of activities between onStart and onStop. It is 0 while the app is in the
     * background.
     */
    private int startedActivityCount = 0;
    private boolean destroyed = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in onCreate so the first activity's start is counted too.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onTerminate() {
        // Runs the hook once, however often the application is terminated.
        if (!destroyed) {
            destroyed = true;
            applicationDidDestroyed();
        }
        super.onTerminate();
    }

    protected void applicationWillEnterForeground() {
    }

    protected void applicationDidEnterBackground() {
    }

    protected void applicationDidDestroyed() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count is compared before it grows, so only the step from 0 to 1 means foreground.
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and no hook runs.
        if (startedActivityCount++ == 0) {
            applicationWillEnterForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count is compared after it shrinks, so only the step from 1 to 0 means background.
        if (--startedActivityCount == 0) {
            applicationDidEnterBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

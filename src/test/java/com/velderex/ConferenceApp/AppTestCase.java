package com.velderex.ConferenceApp;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import conferenceapi.ConferenceApi;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs against the conference API stand-in, with a fresh server state,
 * token and local broadcast manager for every test.
 */
@RunWith(ConferenceTestRunner.class)
public abstract class AppTestCase {

    protected ConferenceApi api;

    @Before
    public void resetState() throws Exception {
        api = ConferenceApi.shared();
        api.reset();
        UserAgentInterceptorWithToken.setToken("");
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}

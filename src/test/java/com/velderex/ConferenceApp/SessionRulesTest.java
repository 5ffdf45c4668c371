/*
 * Checks how RemoteContentProvider turns server replies and network failures into Provider.Error
 * values, when it broadcasts a change of sign-in state, and that UserAgentInterceptorWithToken's
 * token is emptied at each lifecycle step of a screen. The status() helper reaches the provider's
 * non-public handleResponseStatus by reflection, with app() as the context.
 * responseStatusesBecomeErrors marks the user signed in first, so the sign-in flag read after each
 * reply shows which reply signs the user out.
 */
package com.velderex.ConferenceApp;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.androidnetworking.error.ANError;
import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.RemoteContentProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SessionRulesTest extends AppTestCase {

    /**
     * Calls handleResponseStatus(Context, JSONObject) by reflection. Each ClassParameter pairs an
     * argument with the declared parameter type, so the method is found by Context.class and not
     * by the runtime class of app(). A null result means the reply counted as a success.
     */
    private static Provider.Error status(RemoteContentProvider provider, String json) throws Exception {
        return ReflectionHelpers.callInstanceMethod(provider, "handleResponseStatus",
                ClassParameter.from(Context.class, app()), ClassParameter.from(JSONObject.class, new JSONObject(json)));
    }

    @Test
    public void responseStatusesBecomeErrors() throws Exception {
        RemoteContentProvider provider = remote();
        // Starting signed in lets the later checks tell which not_authenticated code clears the
        // flag.
        provider.setUserIsAuthenticated(app(), true);

        assertNull(status(provider, "{\"status\": \"ok\"}"));

        // A not_authenticated status with a code becomes an AUTHENTICATION error that carries the
        // server's code unchanged.
        Provider.Error pinMissing = status(provider, "{\"status\": \"not_authenticated\", \"code\": \"user_pin_not_set\"}");
        assertEquals(Provider.Error.Domain.AUTHENTICATION, pinMissing.getDomain());
        assertEquals("user_pin_not_set", pinMissing.getCode());
        assertTrue("only invalid_session logs out", provider.userIsAuthenticated(app()));

        // invalid_session is the code here that also clears the signed-in flag, as the next
        // assertion shows.
        assertEquals("invalid_session", status(provider, "{\"status\": \"not_authenticated\", \"code\": \"invalid_session\"}").getCode());
        assertFalse(provider.userIsAuthenticated(app()));

        // Without a code, not_authenticated is handled like a plain error status: both become an
        // APPLICATION error with the same generic message.
        for (String json : new String[]{"{\"status\": \"not_authenticated\"}", "{\"status\": \"error\"}"}) {
            Provider.Error error = status(provider, json);
            assertEquals(Provider.Error.Domain.APPLICATION, error.getDomain());
            assertEquals("De server heeft een ongeldig antwoord gegeven", error.getFriendlyMessage());
        }
    }

    @Test
    public void networkErrorsGetFriendlyMessages() {
        // ANError is classified by its error code: 0 gives the no-connection message, 403 the
        // AUTHENTICATION domain, and 500 the unknown-error message.
        assertEquals("Er kon geen verbinding gemaakt worden met de server",
                Provider.Error.networkError(new ANError(0, "refused", null)).getFriendlyMessage());
        assertEquals(Provider.Error.Domain.AUTHENTICATION, Provider.Error.networkError(new ANError(403, "Forbidden", null)).getDomain());
        assertEquals("Er is een onbekende fout opgetreden",
                Provider.Error.networkError(new ANError(500, "Server Error", null)).getFriendlyMessage());

        // A VolleyError carries its HTTP status in a NetworkResponse with an empty body. 403 maps
        // to AUTHENTICATION here as well, 404 to the not-found message and 503 to the server-error
        // message.
        VolleyError forbidden = new VolleyError(new NetworkResponse(403, new byte[0], false, 0, null));
        assertEquals(Provider.Error.Domain.AUTHENTICATION, Provider.Error.networkError(forbidden).getDomain());
        assertEquals("De inhoud kon niet worden gevonden",
                Provider.Error.networkError(new VolleyError(new NetworkResponse(404, new byte[0], false, 0, null))).getFriendlyMessage());
        assertEquals("Er is een fout opgetreden op de server",
                Provider.Error.networkError(new VolleyError(new NetworkResponse(503, new byte[0], false, 0, null))).getFriendlyMessage());
        // authenticationError gives the not-authorised message for the code "x".
        assertEquals("U bent niet bevoegd om deze inhoud te bekijken", Provider.Error.authenticationError("x").getFriendlyMessage());
    }

    @Test
    public void authenticationChangesAreBroadcastOnce() throws Exception {
        // A one-element array, because the anonymous receiver may only capture effectively final
        // locals but must still change the count.
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("contentAvailabilityChanged"));
        RemoteContentProvider provider = remote();

        // Setting the same value twice must broadcast once, so only a change of the stored flag is
        // announced. The pair of false calls then adds exactly one more broadcast.
        provider.setUserIsAuthenticated(app(), true);
        provider.setUserIsAuthenticated(app(), true);
        // The count is read only after waitFor returns, so a broadcast that LocalBroadcastManager
        // queues on the main looper is counted as well.
        waitFor(() -> true);
        assertEquals(1, broadcasts[0]);
        provider.setUserIsAuthenticated(app(), false);
        provider.setUserIsAuthenticated(app(), false);
        waitFor(() -> true);
        assertEquals(2, broadcasts[0]);
    }

    @Test
    public void theTokenIsEmptiedAtEveryLifecycleChange() {
        // The screen is built from the first configured tab's own intent, the way the app opens
        // it.
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class,
                Configuration.getInstance().getTabDefinitions(app()).get(0).createIntent(app()));
        // The token is set again before each step, so an empty token afterwards shows that this
        // step emptied it and not an earlier one.
        UserAgentInterceptorWithToken.setToken("token");
        controller.setup();
        assertEquals("foreground", "", UserAgentInterceptorWithToken.getToken());

        UserAgentInterceptorWithToken.setToken("token");
        controller.get().onBackPressed();
        assertEquals("leaving the screen", "", UserAgentInterceptorWithToken.getToken());

        UserAgentInterceptorWithToken.setToken("token");
        // Pausing and then stopping is the order in which the system moves an activity to the
        // background.
        controller.pause().stop();
        assertEquals("background", "", UserAgentInterceptorWithToken.getToken());

        UserAgentInterceptorWithToken.setToken("token");
        // The screen-off broadcast is queued for receivers registered with the application. Idling
        // the main looper delivers it before the check.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("screen off", "", UserAgentInterceptorWithToken.getToken());

        UserAgentInterceptorWithToken.setToken("token");
        ((Application) app()).onTerminate();
        // onTerminate is called directly on the application. A production device does not call it,
        // so this step runs the teardown path only under test.
        assertEquals("teardown", "", UserAgentInterceptorWithToken.getToken());
    }
}

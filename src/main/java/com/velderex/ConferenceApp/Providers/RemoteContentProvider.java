/*
 * Connects the app to its conference server's versioned JSON API. It handles login and PIN
 * authentication, and it fetches documents, events, programs, news, push notifications, contacts,
 * organizations, locations, search results, conversations and newsletter issues, handing each
 * result or error to a listener callback. Login state is spread over an authenticated flag and a
 * user id in SharedPreferences, a token held by UserAgentInterceptorWithToken, and persisted
 * cookies; logOut resets all of them and runs on a local "logout" broadcast or an invalid_session
 * reply. Most fetch methods build a URL with urlForEndpoint, send the request through
 * buildOkHTTPClient, filter the reply through handleResponseStatus and only then parse it with
 * ResultSet.fromJSON. Usage statistics are queued in a local SQLite table by recordStatistic and
 * later posted in one batch by submitStatistic.
 */
package com.velderex.ConferenceApp.Providers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.velderex.ConferenceApp.API;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Dialogs.LoginDialog;
import com.velderex.ConferenceApp.Dialogs.PINDialog;
import com.velderex.ConferenceApp.Models.Filter;
import com.velderex.ConferenceApp.Models.PushNotification;
import com.velderex.ConferenceApp.UserAgentInterceptorWithToken;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides content for the app from the server.
 */
public class RemoteContentProvider
        extends BaseProvider
        implements
                LoginProvider,
                DocumentProvider, EventProvider,
                ProgramProvider,
                NewsProvider,
                PushNotificationProvider,
                ContactProvider, LocationProvider,
                SearchProvider, Serializable,
                StatisticProvider,
                ConversationProvider,
                NewsletterProvider {
    /**
     * Server root with no trailing path. urlForEndpoint appends the versioned API path to it,
     * setUserIdForStatistics appends a path outside the versioned API, and every
     * ResultSet.fromJSON call receives it as well.
     */
    @NonNull
    private String apiBaseURL;

    /**
     * The last login dialog shown, kept so a later showLoginDialog or showPINDialog can dismiss
     * it. Because the class is Serializable, the field is transient and comes back null after
     * deserialization, which the null checks in the show methods allow for.
     */
    private transient LoginDialog loginDialog;
    /**
     * The last PIN dialog shown. Like loginDialog, it is transient and only used to find and
     * dismiss a dialog that is still on screen.
     */
    private transient PINDialog pinDialog;

    /**
     * Besides storing the base URL, the constructor subscribes this instance to the app-local
     * "logout" action. Any component that sends that local broadcast therefore logs the user out
     * through this provider.
     */
    public RemoteContentProvider(Context context, String apiBaseURL) {
        this.apiBaseURL = apiBaseURL;

        // Register an observer for the inbound logout
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the context delivered with the broadcast, not the one given to the
                // constructor.
                logOut(context);
            }
        }, new IntentFilter("logout"));
    }

    /**
     * Builds base + "/api/" + major.minor.revision + "/" + endpoint. If the API constants were 2,
     * 1 and 0, the endpoint "news" would become base + "/api/2.1.0/news". The endpoint is appended
     * as is, without encoding, so callers such as search encode user input before passing it. A
     * base ending in "/" would produce a double slash.
     */
    private String urlForEndpoint(String endpoint) {
        StringBuilder sb = new StringBuilder(apiBaseURL);
        sb.append("/api/")
                .append(API.MAJOR_VERSION).append(".")
                .append(API.MINOR_VERSION).append(".")
                .append(API.REVISION).append("/")
                .append(endpoint);

        return sb.toString();
    }

    /**
     * Check the status from the server response to determine if the response was successful
     * or if there was an authentication error or unexpected error.
     * When the session is invalid, the user is logged out so the app switches back to a state
     * where the user is not logged in.
     * @return Nullable error object if there is an appropriate error or null if the response is OK.
     */
    private @Nullable Provider.Error handleResponseStatus(@NonNull Context context,
                                                          @NonNull JSONObject response) {
        // Stays null only when the status is "ok". Every other outcome, including an unparsable
        // reply, leaves a non-null error for the caller to report.
        Provider.Error error = null;
        try {
            // getString throws JSONException when "status" is missing or null. That jumps to the
            // catch block and yields the generic application error.
            String status = response.getString("status");

            // An "ok" status leaves error null, and the caller then goes on to parse the reply.
            if (status.equals("ok")) {
                // NOOP
            } else if (status.equals("not_authenticated")) {
                // A not_authenticated reply must also carry "code". If it is missing, the catch
                // turns the reply into an application error, not an authentication error.
                String code = response.getString("code");

                // Only invalid_session clears the local login. Other authentication codes are
                // reported to the caller, but the stored session is left in place.
                if (code.equals("invalid_session")) {
                    handleAuthenticationError(context);
                }

                // Every not_authenticated reply with a code, invalid_session included, is reported
                // as an authentication error carrying the server's code.
                error = Provider.Error.authenticationError(code);


            } else {
                // Catch all response
                error = Provider.Error.applicationError("De server heeft een ongeldig antwoord gegeven");
            }
        } catch (JSONException e) {
            // If the JSON parsing failed it was an unknown response
            error = Provider.Error.applicationError("De server heeft een ongeldig antwoord gegeven");
        }

        // The listener-facing fetch methods pass a non-null result straight to onFailure and skip
        // parsing.
        return error;
    }

    /**
     * Handles an invalid session by logging the user out.
     */
    private void handleAuthenticationError(@NonNull Context context) {
        // logOut clears cookies, the token, the authenticated flag and the user id. That makes the
        // rest of the app see the logged-out state through the contentAvailabilityChanged
        // broadcast.
        logOut(context);
    }

    @Override
    public boolean userIsAuthenticated(@NonNull Context context) {
        // The flag lives in its own private preferences file, whose name matches the key. It reads
        // false when nothing has been written yet, for example on a fresh install.
        return context.getSharedPreferences("userIsAuthenticated", Context.MODE_PRIVATE)
                .getBoolean("userIsAuthenticated", false);
    }

    @Override
    public void setUserIsAuthenticated(@NonNull Context context, boolean userIsAuthenticated) {
        // Writing only on a real change means "contentAvailabilityChanged" is broadcast only on an
        // actual transition. Setting false twice in a row, as repeated logouts do, sends nothing
        // the second time.
        if (userIsAuthenticated(context) == userIsAuthenticated) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("userIsAuthenticated", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("userIsAuthenticated", userIsAuthenticated);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A userIsAuthenticated call made right after this already returns the new value.
        editor.apply();

        // The broadcast is sent after the preference is updated, so receivers that call
        // userIsAuthenticated in response read the new state.
        Intent broadcastIntent = new Intent("contentAvailabilityChanged");
        LocalBroadcastManager.getInstance(context.getApplicationContext()) .sendBroadcast(broadcastIntent);
    }

    public void clearCookies(@NonNull Context context) {
        // A new PersistentCookieJar is built over SharedPrefsCookiePersistor for this context.
        // Clearing it empties both its in-memory cache and the cookies persisted in shared
        // preferences.
        ClearableCookieJar clearableCookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        clearableCookieJar.clear();
    }

    @Override
    public void logOut(@NonNull Context context) {
        // The order matters. The flag is set to false before the user id is reset to 0, so the
        // getUserId call inside setUserId no longer sees an authenticated user with id 0 and does
        // not start a user-id fetch during logout.
        clearCookies(context);
        // The token is replaced with an empty string, not cleared some other way. The login code
        // checks for an empty code string in the same manner.
        UserAgentInterceptorWithToken.setToken("");
        setUserIsAuthenticated(context, false);
        // If the stored id was non-zero, this write also triggers
        // PushNotification.handleRegistration for the logged-out state.
        setUserId(context, 0);
    }

    /**
     * Show a login dialog, dismissing any PIN or login dialog that is still showing.
     */
    @Override
    public void showLoginDialog(@NonNull Context context) {
        // A PIN dialog still on screen is closed first, so the login dialog never stacks on top of
        // it.
        if (pinDialog != null && pinDialog.isShowing()) {
            // Dialog.getContext returns the wrapper the dialog was themed with. getBaseContext
            // unwraps one level to reach the context it was created from. The cast assumes that
            // wrapper is a ContextWrapper.
            Context c = ((ContextWrapper) pinDialog.getContext()).getBaseContext();
            // Can be an Activity or ContextThemeWrapper
            if (c instanceof Activity) {
                // Dismissing a dialog whose activity is finishing or already destroyed can throw
                // because its window is gone, so in that case the dialog is left alone.
                // isDestroyed needs API level 17 or higher.
                if (!((Activity) c).isFinishing() && !((Activity) c).isDestroyed()) {
                    pinDialog.dismiss();
                }
            } else {
                // A base context that is not an Activity has no finishing state to check, so the
                // dialog is dismissed directly.
                pinDialog.dismiss();
            }
        }

        // The same guarded dismissal is applied to an older login dialog before it is replaced.
        if (loginDialog != null && loginDialog.isShowing()) {
            Context c = ((ContextWrapper) loginDialog.getContext()).getBaseContext();
            // Can be an Activity or ContextThemeWrapper
            if (c instanceof Activity) {
                if (!((Activity) c).isFinishing() && !((Activity) c).isDestroyed()) {
                    loginDialog.dismiss();
                }
            } else {
                loginDialog.dismiss();
            }
        }

        // The new dialog receives this provider and replaces the stored reference. An older dialog
        // that was skipped above because its activity was finishing is no longer tracked.
        loginDialog = new LoginDialog(context, this);

        loginDialog.show();
    }

    @Override
    public void showPINDialog(@NonNull Context context, PINDialog.PINContext pinContext) {
        // Mirrors showLoginDialog. Both kinds of dialog are dismissed under the same activity
        // checks before the PIN dialog is created.
        if (pinDialog != null && pinDialog.isShowing()) {
            Context c = ((ContextWrapper) pinDialog.getContext()).getBaseContext();
            // Can be an Activity or ContextThemeWrapper
            if (c instanceof Activity) {
                if (!((Activity) c).isFinishing() && !((Activity) c).isDestroyed()) {
                    pinDialog.dismiss();
                }
            } else {
                pinDialog.dismiss();
            }
        }

        if (loginDialog != null && loginDialog.isShowing()) {
            Context c = ((ContextWrapper) loginDialog.getContext()).getBaseContext();
            // Can be an Activity or ContextThemeWrapper
            if (c instanceof Activity) {
                if (!((Activity) c).isFinishing() && !((Activity) c).isDestroyed()) {
                    loginDialog.dismiss();
                }
            } else {
                loginDialog.dismiss();
            }
        }

        // pinContext is passed through unchanged; what each value means is defined by PINDialog.
        pinDialog = new PINDialog(context, this, pinContext);

        pinDialog.show();
    }


    /**
     * Create a session by posting the provided credentials to the server as a JSON object.
     */
    @Override
    public void login(@NonNull final Context context,
                      @NonNull String email,
                      @Nullable String password,
                      @NonNull final LoginProvider.LoginListener listener) {
        // Logging in posts to the versioned "session" endpoint.
        String url = urlForEndpoint("session");

        // The body is {"user": {"email": ..., "password": ...}}. With org.json, put with a null
        // value removes the key, so a null password sends a user object that holds only the email.
        JSONObject user = new JSONObject();
        JSONObject userObject = new JSONObject();

        try {
            user.put("email", email);
            user.put("password", password);

            userObject.put("user", user);
        } catch (JSONException e) {
            // put only throws for a null name or a non-finite number, and neither applies to these
            // literal keys and string values. The catch just logs.
            e.printStackTrace();
        }

        // Each request gets the client from buildOkHTTPClient, so any session cookies or headers
        // that client adds come with the login request.
        AndroidNetworking.post(url)
                .addJSONObjectBody(userObject)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply without "status" throws here and ends in the generic
                            // invalid-reply failure.
                            String status = response.getString("status");
                            // An empty code means the server sent none. Any non-empty code on an
                            // "ok" reply makes the login fail below.
                            String code = "";
                            if (response.has("code")) {
                                code = response.getString("code");
                            }
                            if (status.equals("ok")) {
                                // The user id is stored before the code is checked, so an "ok"
                                // reply that carries a code still updates the id. A missing
                                // "user_id" throws, and the listener gets the generic failure
                                // instead of success.
                                setUserId(context, response.getInt("user_id"));
                                if (!code.equals("")) {
                                    // An "ok" status with a code is reported as an authentication
                                    // error carrying that code, not as success.
                                    listener.onFailure(Error.authenticationError(code));
                                } else {
                                    //Handle new authentication mode
                                    if (response.has("authentication_mode")) {
                                        // The token is read only when "authentication_mode" is
                                        // present. If the mode is there but "authentication_token"
                                        // is missing, the catch reports failure even though the
                                        // user id was already stored.
                                        UserAgentInterceptorWithToken.setToken(response.getString("authentication_token"));
                                    }
                                    // This method does not set the authenticated flag itself;
                                    // onSuccess is its only signal that login worked.
                                    listener.onSuccess();
                                }
                            } else if (status.equals("error")) {
                                // An "error" status is treated as wrong credentials and produces
                                // the username-or-password message.
                                listener.onFailure(Error.applicationError("Gebruikersnaam of wachtwoord onjuist"));
                            } else {
                                // Any other status is reported with the generic invalid-reply
                                // message.
                                listener.onFailure(Error.applicationError("De server heeft een ongeldig antwoord gegeven"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON, or a missing field read with getString or getInt,
                            // ends the login with the generic invalid-reply failure.
                            listener.onFailure(Error.applicationError("De server heeft een ongeldig antwoord gegeven"));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures of the request itself reach the listener as a network error
                        // that wraps the ANError.
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    /**
     * Set a pincode for a user.
     * @param pin The pin for this device and user.
     * @param listener Listener is called with success or failure.
     */
    @Override
    public void setPin(@NonNull final Context context, @NonNull String pin, @NonNull final LoginProvider.LoginListener listener) {
        // The PIN is sent as a form body parameter, unlike changePin, which sends a JSON body.
        String url = urlForEndpoint("session/set_pin");
        AndroidNetworking.post(url)
                .addBodyParameter("pin", pin)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // No "status" field is checked here. Any reply that contains
                            // "auth_token" counts as success, and a reply without it throws and
                            // fails.
                            String authToken = response.getString("auth_token");
                            //Set a default value for the authToken if the received response doesn't have one
                            if (authToken == null) {
                                // The empty string matches the value logOut stores as the token.
                                authToken = "";
                            }
                            // The new token is handed to UserAgentInterceptorWithToken before the
                            // listener runs, so requests the listener starts already see it.
                            UserAgentInterceptorWithToken.setToken(authToken);
                            listener.onSuccess();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailure(Error.applicationError("De server heeft een ongeldig antwoord gegeven"));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Request failures are reported as a network error, and the stored token
                        // is left unchanged.
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    /**
     * Method for changing to a new pincode by specifying the new pincode and the user's password.
     * Posts a json object to the server.
     */
    @Override
    public void changePin(@NonNull Context context,
                          @NonNull String pincode,
                          @NonNull String password,
                          @NonNull final LoginProvider.LoginListener listener) {
        // Changing the PIN requires the account password, sent alongside the new PIN as {"pin":
        // ..., "password": ...}.
        String url = urlForEndpoint("session/change_pin");
        JSONObject pin = new JSONObject();
        try {
            pin.put("pin", pincode);
            pin.put("password", password);

        } catch (JSONException e) {
            // As in login, put cannot fail for these literal keys and string values, so this only
            // logs.
            e.printStackTrace();
        }
        AndroidNetworking.post(url)
                .addJSONObjectBody(pin)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The status decides the outcome before any token is read. Only "ok"
                            // replaces the stored token.
                            String status = response.getString("status");
                            if (status.equals("ok")) {
                                // An "ok" reply without "auth_token" throws and ends in the
                                // generic failure, with the old token kept.
                                String authToken = response.getString("auth_token");
                                //Set a default value for the authToken if the received response doesn't have one
                                if (authToken == null) {
                                    authToken = "";
                                }
                                UserAgentInterceptorWithToken.setToken(authToken);
                                // Success is reported only after the new token has been stored.
                                listener.onSuccess();
                            } else if ("invalid password".equals(status)) {
                                // The literal status "invalid password", with a space, maps to the
                                // wrong-password message.
                                listener.onFailure(Error.applicationError("Wachtwoord onjuist"));
                            } else {
                                // Any other status leaves the token unchanged and reports the
                                // generic message.
                                listener.onFailure(Error.applicationError("De server heeft een ongeldig antwoord gegeven"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed replies also leave the stored token untouched.
                            listener.onFailure(Error.applicationError("De server heeft een ongeldig antwoord gegeven"));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures are reported without changing any local state.
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    /**
     * Method to be used to get an authToken with a valid PIN.
     * Posts the PIN as a body parameter to the server.
     */
    @Override
    public void getAuthToken(@NonNull Context context,
                             @NonNull String pin,
                             @NonNull final LoginListener listener) {
        // Exchanges a previously set PIN for a fresh token. The PIN is posted as a form parameter.
        String url = urlForEndpoint("session/auth_token");
        AndroidNetworking.post(url)
                .addBodyParameter("pin", pin)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // Comparing from the literal side keeps the check free of null pointer
                            // exceptions.
                            if ("ok".equals(status)) {
                                // There is no empty-string fallback here. A missing "auth_token"
                                // on an "ok" reply goes to the catch and fails.
                                String authToken = response.getString("auth_token");
                                // Once stored, the token is used by later requests in place of the
                                // one logOut cleared.
                                UserAgentInterceptorWithToken.setToken(authToken);
                                listener.onSuccess();
                            } else if ("invalid pin".equals(status)) {
                                // The literal status "invalid pin" gives the wrong-PIN message,
                                // and the old token stays in place.
                                listener.onFailure(Error.applicationError("Pincode is onjuist"));
                            } else {
                                // Unknown statuses produce the generic message, and the token is
                                // not changed.
                                listener.onFailure(Error.applicationError("De server heeft een ongeldig antwoord gegeven"));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Missing "status" or bad JSON ends here with the generic message.
                            listener.onFailure(Error.applicationError("De server heeft een ongeldig antwoord gegeven"));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures reach the listener as a network error.
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    /**
     * Package-private writer for the stored user id, where 0 means no user.
     */
    void setUserId(Context context, int userId) {
        // The comparison goes through getUserId, so its side effect applies here too: with a
        // stored 0 and the authenticated flag set, it can start setUserIdForStatistics before the
        // new id is written.
        if (getUserId(context) == userId) {
            return;
        }

        // The id lives in its own private preferences file, separate from the authenticated flag.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("userId", userId);
        // apply() makes the new id visible to getUserId at once and persists it in the background.
        editor.apply();

        // Runs only after a real change of id, so push registration is refreshed when a user logs
        // in or the id is reset to 0.
        PushNotification.handleRegistration(context);
    }

    /**
     * Returns the stored id, or 0 when none has been saved.
     */
    int getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userId", Context.MODE_PRIVATE);
        // When no id is stored but the user counts as authenticated, an asynchronous lookup of the
        // id is started. This call still returns 0, and the looked-up id is only returned by calls
        // made after it has been stored.
        if (sharedPreferences.getInt("userId", 0) == 0 && userIsAuthenticated(context)){
            setUserIdForStatistics(context);
        }
        // The value is read again, which returns the same id the check saw unless another thread
        // wrote in between.
        return sharedPreferences.getInt("userId", 0);
    }

    void setUserIdForStatistics(Context context){
        // This URL skips urlForEndpoint. It is built from the base URL plus a fixed path outside
        // the versioned API.
        String url = apiBaseURL + "/statistieken/user.json";
        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a positive id is stored, so a reply of 0 or less leaves the
                            // stored value as it was. A missing "user" key throws and is only
                            // logged.
                            if (response.getInt("user") > 0){
                                // Storing the id also triggers PushNotification.handleRegistration
                                // through setUserId.
                                setUserId(context, response.getInt("user"));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored. The id stays 0, so the next getUserId call while
                    // authenticated asks again.
                    @Override
                    public void onError(ANError anError) {

                    }
                });


    }

    @Override
    public void getDocuments(@NonNull Context context, boolean forceReload,
                             String[] documentTypes,
                             @NonNull final DocumentProvider.GetDocumentsListener listener) {
        // Fetches documents, optionally restricted to the given document types.
        String url = urlForEndpoint("documents");

        HashMap<String, String> arguments = new HashMap<>();
        if (documentTypes != null) {
            // For types {"a", "b"} the map holds document_types[0]=a and document_types[1]=b. A
            // duplicate type still gets its own index because the map grows with each put. A null
            // array sends no type filter at all.
            for (String documentType:documentTypes) {
                // Numbered like the search's document_types, so every type is sent.
                arguments.put("document_types[" + arguments.size() + "]", documentType);
            }
        }

        // Each map entry becomes a query parameter on the GET URL.
        AndroidNetworking.get(url)
                .addQueryParameter(arguments)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // A non-null error ends the callback before parsing. For invalid_session,
                        // handleResponseStatus has already logged the user out before the listener
                        // hears about it.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The whole reply, not just one field of it, is parsed by
                        // Provider.ResultSet.fromJSON together with the base URL.
                        listener.onSuccess(Provider.ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Failures of the request itself are reported as a network error. Local
                        // login state is not touched.
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getEvents(@NonNull Context context, boolean forceReload, @NonNull final GetEventsListener listener) {
        // Fetches the event list with the same request-and-filter steps as getDocuments, but
        // without query parameters.
        String url = urlForEndpoint("events");

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // An authentication or invalid reply is reported instead of parsed.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed result set.
                        listener.onSuccess(Provider.ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getPrograms(@NonNull Context context, boolean forceReload, @NonNull final GetProgramsListener listener) {
        // Fetches all programs from the "programs" endpoint, with no parameters.
        String url = urlForEndpoint("programs");

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // The status filter runs first, so a logged-out session never reaches the
                        // parser.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The parsed result set goes to the listener.
                        listener.onSuccess(Provider.ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getProgram(@NonNull Context context, boolean forceReload, @NonNull int programID, @NonNull final GetScheduleListener listener) {
        // The program id is formatted into the path. For example, 42 gives "programs/42/schedule"
        // under the versioned API.
        String url = urlForEndpoint(String.format("programs/%d/schedule", programID));

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // Errors from the status check end the callback early.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The schedule reply is parsed the same way as the list endpoints.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures reach the listener as a network error.
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getNews(@NonNull Context context, boolean forceReload,
                        String[] categories,
                        @NonNull final GetNewsListener listener) {
        // Fetches news, optionally limited to the given categories.
        String url = urlForEndpoint("news");

        HashMap<String, String> arguments = new HashMap<>();
        if (categories != null) {
            for (String category: categories) {
                // Uses the same numbering as document types: {"x", "y"} becomes categories[0]=x
                // and categories[1]=y. A null array sends no category filter.
                arguments.put("categories[" + arguments.size() + "]", category);
            }
        }

        AndroidNetworking.get(url)
                .addQueryParameter(arguments)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // A failed status check is reported and not parsed.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed news result set.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void registerForPushNotifications(@NonNull final Context context, @NonNull final String deviceToken) {
        // The device token is placed in the path unencoded, after "notifications/register/gcm/".
        String url = urlForEndpoint("notifications/register/gcm/"+deviceToken);

        HashMap<String, String> arguments = new HashMap<>();

        // The current user id is sent as a query parameter. It is 0 when no user is stored, and
        // reading it can start the user-id lookup described in getUserId.
        arguments.put("user_id", Integer.toString(getUserId(context)));

        // This is a POST whose only data is the path token plus query parameters; it has no body.
        AndroidNetworking.post(url)
                .addQueryParameter(arguments)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // There is no listener here, so the outcome is only logged. An
                        // invalid_session reply still logs the user out through
                        // handleResponseStatus.
                        Error error = handleResponseStatus(context, response);

                        if (error != null) {
                            Log.e(App.DEBUG_TAG, "Error while registering for push notifications: " + error.getMessage());
                            error.printStackTrace();

                        } else {
                            Log.i(App.DEBUG_TAG, "Registered for push notifications with device token " + deviceToken);

                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures are logged with their stack trace and otherwise
                        // ignored.
                        Log.e(App.DEBUG_TAG, "Error while registering for push notifications: " + anError.getMessage());
                        anError.printStackTrace();
                    }
                });
    }

    @Override
    public void getPushNotifications(@NonNull Context context, boolean forceReload,
                                     @NonNull final GetPushNotificationsListener listener) {
        // Fetches the list of push notifications already sent to this user or device.
        String url = urlForEndpoint("notifications");

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // The status filter is applied before parsing, as in every listener-based
                        // fetch.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed notifications.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getContacts(@NonNull Context context,
                            boolean forceReload,
                            @Nullable final String keyword,
                            @Nullable ArrayList<Filter> filters,
                            @NonNull final GetContactsListener listener) {

        // Fetches contacts, optionally narrowed by a keyword and by filters.
        String url = urlForEndpoint("contacts");
        HashMap<String, String> arguments = new HashMap<>();
        if (keyword != null) {
            // The keyword is added only when it is non-null. An empty string is still sent as an
            // empty parameter.
            arguments.put("keyword", keyword);
        }

        if (filters != null) {
            for (Filter filter : filters) {
                // Each filter becomes filters[key]=value. Because the map is keyed by name, two
                // filters with the same key keep only the later value; two "country" filters, for
                // instance, send only the last country.
                arguments.put("filters[" + filter.getKey() + "]", filter.getValue());
            }
        }

        AndroidNetworking.get(url)
                .addQueryParameter(arguments)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // A failing status is reported before any parsing.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed contacts.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getOrganizations(@NonNull Context context,
                                 boolean forceReload,
                                 @Nullable final String keyword,
                                 @Nullable ArrayList<Filter> filters,
                                 @NonNull final GetContactsListener listener) {
        // Fetches organizations with the same keyword and filter scheme as getContacts, and
        // reports through the same listener type.
        String url = urlForEndpoint("organizations");

        HashMap<String, String> arguments = new HashMap<>();
        if (keyword != null) {
            arguments.put("keyword", keyword);
        }

        if (filters != null) {
            for (Filter filter : filters) {
                // String.format gives the same filters[key] names as the concatenation in
                // getContacts, with the same last-one-wins rule for repeated keys.
                arguments.put(String.format("filters[%s]", filter.getKey()), filter.getValue());
            }
        }

        AndroidNetworking.get(url)
                .addQueryParameter(arguments)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // Error replies go to the listener unparsed.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed organizations.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getContactFilters(@NonNull Context context, boolean forceReload,
                                  @NonNull final GetContactFiltersListener listener) {
        // Fetches the filter definitions that getContacts and getOrganizations can be given.
        String url = urlForEndpoint("contacts/filters");

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // A failed status is reported instead of parsed.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed filters.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getLocations(@NonNull Context context, boolean forceReload,
                             @NonNull final GetLocationsListener listener) {
        // Fetches the location list with no parameters.
        String url = urlForEndpoint("locations");

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // Authentication and invalid replies are reported, not parsed.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed locations.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void search(@NonNull Context context, boolean forceReload,
                       @NonNull String keyword,
                       @NonNull ArrayList<ConfigurationDefinition.SearchSource.ContentItem> contentItems,
                       @NonNull final SearchListener listener) {
        // The keyword goes into the URL path, so it is encoded first. URLEncoder uses form
        // encoding, so "open data" becomes "open+data".
        String encodedKeyword = "";
        try {
            // Every Java platform must support UTF-8, but the checked exception still has to be
            // handled. If it occurs, the search ends with an unknown-error failure and sends no
            // request.
            encodedKeyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onFailure(Error.applicationError("Er is een onbekende fout opgetreden"));
            return;
        }
        // The encoded keyword becomes the last path segment, after "search/".
        String url = urlForEndpoint("search/" + encodedKeyword);

        ANRequest.GetRequestBuilder request = AndroidNetworking.get(url);

        // The index advances once per content item, whether or not the switch matched it. With
        // items DOCUMENTS, PROGRAM_ITEMS and CONTACTS the query has content_types[0]=documents,
        // content_types[1]=program_items and content_types[2]=contacts.
        int typeParameterIndex = 0;
        for (ConfigurationDefinition.SearchSource.ContentItem contentItem : contentItems) {
            switch (contentItem.getContentType()) {
                case DOCUMENTS:
                    request.addQueryParameter(
                            "content_types[" + typeParameterIndex + "]",
                            "documents");
                    // The document type index starts again at 0 for each DOCUMENTS item. One item
                    // with types {"a", "b"} adds document_types[0]=a and document_types[1]=b,
                    // which is the same naming getDocuments uses.
                    int documentParameterIndex = 0;
                    for (String documentType : contentItem.getDocumentTypes()) {
                        request.addQueryParameter(
                                "document_types[" + documentParameterIndex+ "]",
                                documentType);
                        documentParameterIndex++;
                    }
                    break;
                case PROGRAM_ITEMS:
                    request.addQueryParameter(
                            "content_types[" + typeParameterIndex + "]",
                            "program_items");
                    break;
                case CONTACTS:
                    request.addQueryParameter(
                            "content_types[" + typeParameterIndex + "]",
                            "contacts");
                    break;
            }

            // Incrementing after the switch keeps content type indices in step with each item's
            // position in contentItems.
            typeParameterIndex++;
        }

        // The client is attached only after every query parameter has been added to the builder.
        request
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // A failed status check ends the search callback early.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed search result set.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void recordStatistic(@NonNull Context context,
                                int resourceID,
                                @NonNull String resourceData,
                                @NonNull String resourceType,
                                int referrerID,
                                @NonNull String referrerType,
                                @NonNull String referrerData,
                                @NonNull RecordStatisticListener listener) {
        // The user id is read when the event is recorded, and that read can start the user-id
        // lookup if the id is still 0 while authenticated.
        int userId= getUserId(context);
        // The timestamp is in whole seconds: 1,700,000,000,999 ms becomes 1,700,000,000.
        // submitStatistic compares stored rows against the same unit.
        Long tsLong = System.currentTimeMillis()/1000;
        // Opens, or creates, an app-private database named "statistics" for this call. It is
        // closed at the end of the method.
        SQLiteDatabase myDatabase = context.openOrCreateDatabase("statistics", Context.MODE_PRIVATE, null);
        // The table is created on demand, with the same schema submitStatistic uses, so either
        // method can be the first to run.
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS statistics (primary_key INTEGER PRIMARY KEY AUTOINCREMENT, resource_type VARCHAR(255)," +
                "resource_id INT, resource_data TEXT, referrer_type VARCHAR(255), referrer_id INT, referrer_data TEXT, user_id INT, date REAL);");
        // Values are bound as arguments in the same order as the column list, so strings from
        // callers are not spliced into the SQL text.
        myDatabase.execSQL("INSERT INTO statistics(resource_id, resource_data, resource_type, referrer_type, referrer_id, referrer_data, user_id, date) VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
                new Object[]{resourceID, resourceData, resourceType, referrerType, referrerID, referrerData, userId, tsLong});
        // The loop only logs the column count once per stored row; it reads no data and changes
        // nothing.
        Cursor c = myDatabase.rawQuery("SELECT * FROM statistics", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            Log.d("tag logging", "setStatistics: " + c.getColumnNames().length);
            c.moveToNext();
        }
        c.close();
        myDatabase.close();
    }

    @Override
    public void submitStatistic(@NonNull Context context) {
        // The batch is tagged with user 0 unless the authenticated flag is set, in which case the
        // stored id is used.
        int userID=0;
        if (userIsAuthenticated(context)){
            userID = getUserId(context);
        }
        String url = urlForEndpoint("statistics");
        // Opens the same private database that recordStatistic writes to.
        SQLiteDatabase myDatabase = context.openOrCreateDatabase("statistics", Context.MODE_PRIVATE, null);
        // The table is created if needed, so an empty or new database simply yields zero rows.
        myDatabase.execSQL("CREATE TABLE IF NOT EXISTS statistics (primary_key INTEGER PRIMARY KEY AUTOINCREMENT, resource_type VARCHAR(255)," +
                "resource_id INT, resource_data TEXT, referrer_type VARCHAR(255), referrer_id INT, referrer_data TEXT, user_id INT, date REAL);");
        // Reads every queued row; there is no limit or ordering.
        Cursor c = myDatabase.rawQuery("SELECT * FROM statistics", null);
        JSONArray statisticsArray = new JSONArray();
        // get the time stamp
        Long tsLong = System.currentTimeMillis()/1000;

        // Add the statistics to a JSON object
        JSONObject statistics = new JSONObject();
        // With no rows, nothing is posted and both the cursor and the database are closed in the
        // else branch.
        if (c.getCount() > 0) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Log.d("tag logging", "setStatistics: " + c.getColumnNames().length);
                // Each row becomes one JSON object. The per-row user_id column is not copied; the
                // batch carries a single top-level "user" instead.
                JSONObject statistic = new JSONObject();
                try {
                    statistic.put("resource_id", c.getInt(c.getColumnIndex("resource_id")));
                    statistic.put("resource_data", c.getString(c.getColumnIndex("resource_data")));
                    statistic.put("resource_type", c.getString(c.getColumnIndex("resource_type")));
                    statistic.put("referrer_id", c.getInt(c.getColumnIndex("referrer_id")));
                    statistic.put("referrer_data", c.getString(c.getColumnIndex("referrer_data")));
                    statistic.put("referrer_type", c.getString(c.getColumnIndex("referrer_type")));
                    // The date is read back as a whole number of seconds since the epoch.
                    statistic.put("date", c.getLong(c.getColumnIndex("date")));
                } catch (JSONException e) {
                    // A failed put is only logged. The object, possibly only partly filled, is
                    // still added to the array.
                    Log.d("statistics Error", "handleStatistics: " + e.getMessage());
                }
                statisticsArray.put(statistic);
                c.moveToNext();
            }
            // The cursor is closed here, but the database stays open, because the response
            // callbacks use it.
            c.close();
            Log.d("start", "submitStatistic: " + statisticsArray.length());
            if (statisticsArray.length() > 0){
                try {
                    statistics.put("statistics", statisticsArray);
                    // The body is {"statistics": [...], "user": id, "device_type": "android"}.
                    statistics.put("user", userID);
                    statistics.put("device_type", "android");
                    Log.d("statistics", statistics.toString());
                }catch (JSONException e){
                    Log.d("statistics Error", "handleStatistics: " + e.getMessage());
                }

                // The request is asynchronous, so this method returns before the server replies.
                AndroidNetworking.post(url)
                        .addJSONObjectBody(statistics)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Any JSON reply reaches this callback, and its content is not
                                // checked before rows are deleted.
                                Log.d("start", "onResponse: Yes " + response);
                                // delete table content when statistics are successfully posted to the server.
                                myDatabase.execSQL("DELETE FROM statistics WHERE date < " + String.valueOf(tsLong));
                                // The database is closed only after the delete, so the same handle
                                // serves both steps.
                                myDatabase.close();
                            }

                            @Override
                            public void onError(ANError error) {
                                Log.d("start", "onResponse: No " + error);
                                // On a failed request no rows are deleted, so the same statistics
                                // are sent again on the next submit.
                                myDatabase.close();
                            }
                        });
            }
        } else {
            // The empty-table path closes the cursor and the database itself, because no callback
            // will run.
            c.close();
            myDatabase.close();
        }

    }

    @Override
    public void getConversations(@NonNull Context context, boolean forceReload,
            @NonNull final GetConversationsListener listener) {
        // Fetches the user's conversations with the same request-and-filter steps as the other
        // list endpoints.
        String url = urlForEndpoint("conversations");

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // Replies with an error status are reported unparsed.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed conversations.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }

    @Override
    public void getNewslettersIssues(@NonNull Context context, boolean forceReload,
                           @NonNull final GetNewslettersListener listener) {
        // Fetches newsletter issues from "newsletter_issues", with no parameters.
        String url = urlForEndpoint("newsletter_issues");

        AndroidNetworking.get(url)
                .setOkHttpClient(buildOkHTTPClient(context))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Handle terminating statuses
                        Error error = handleResponseStatus(context, response);

                        // A failed status check is reported instead of parsed.
                        if (error != null) {
                            listener.onFailure(error);
                            return;
                        }

                        // The listener receives the parsed newsletter issues.
                        listener.onSuccess(ResultSet.fromJSON(response, apiBaseURL));
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Network failures reach the listener as a network error, like every other
                        // fetch here.
                        listener.onFailure(Error.networkError(anError));
                    }
                });
    }
}

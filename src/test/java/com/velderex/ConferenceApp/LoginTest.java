/*
 * Tests the login and PIN flows and how their effects are stored. Guarded content, the first
 * configured tab or a conversations tab, shows an error layout whose action opens LoginDialog or
 * PINDialog. Tests fill those dialogs with fillLogin or enterPIN and then wait for lists to load.
 * Results are read from the "userIsAuthenticated" and "userId" SharedPreferences, from a cookie
 * jar rebuilt over the app's SharedPreferences persistor, and from the static token in
 * UserAgentInterceptorWithToken. The logout broadcast is checked to clear all of these together.
 */
package com.velderex.ConferenceApp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.Activities.ConversationsActivity;
import com.velderex.ConferenceApp.Dialogs.LoginDialog;
import com.velderex.ConferenceApp.Dialogs.PINDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

    /**
     * Waits until the error layout is visible, which is how the tab reacts when no session exists.
     */
    private ContactsActivity openContacts() throws Exception {
        final ContactsActivity activity = open(Configuration.getInstance().getTabDefinitions(app()).get(0), ContactsActivity.class);
        waitFor(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Acts on whichever dialog is newest, so the caller must already have opened the login dialog.
     * The dialog is returned so the caller can check afterwards that it closed.
     */
    private static Dialog fillLogin(String email, String password) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.button).performClick();
        return dialog;
    }

    /**
     * The PIN dialog stays open after a refused entry, so tests call this again on the same dialog
     * instance.
     */
    private static void enterPIN(Dialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.PIN)).setText(pin);
        dialog.findViewById(R.id.button_action).performClick();
    }

    /**
     * False when the key has never been written.
     */
    private static boolean authenticated() {
        return app().getSharedPreferences("userIsAuthenticated", Context.MODE_PRIVATE).getBoolean("userIsAuthenticated", false);
    }

    /**
     * 0 when no id is stored; the tests read 0 as "no user".
     */
    private static int userId() {
        return app().getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
    }

    /**
     * A new jar over the same SharedPreferences persistor sees what the app persisted, counted for
     * requests to the API base URL.
     */
    private static int cookieCount() {
        return new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(app()))
                .loadForRequest(HttpUrl.get(Configuration.getAPIBaseURL())).size();
    }

    @Test
    public void loginStoresTheSessionAndReloadsTheList() throws Exception {
        final ContactsActivity activity = openContacts();
        activity.findViewById(R.id.errorActionButton).performClick();
        assertTrue(latestDialog() instanceof LoginDialog);

        final Dialog dialog = fillLogin("anna@example.com", "geheim1");
        final ListView list = activity.findViewById(R.id.contactsListView);
        // A non-empty adapter shows that the list reloaded after the login succeeded.
        waitFor(() -> list.getAdapter().getCount() > 0);

        assertFalse(dialog.isShowing());
        assertTrue(authenticated());
        // The id returned for this account must be stored as 7.
        assertEquals(7, userId());
        // Exactly one session cookie is persisted.
        assertEquals(1, cookieCount());
        assertEquals(Arrays.asList("Bestuur", "Sprekers"), rows(list));
    }

    @Test
    public void wrongCredentialsGiveAToast() throws Exception {
        openContacts().findViewById(R.id.errorActionButton).performClick();
        fillLogin("anna@example.com", "fout");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Gebruikersnaam of wachtwoord onjuist", ShadowToast.getTextOfLatestToast());
        assertFalse(authenticated());
    }

    @Test
    public void forgotPasswordAndRegisterOpenTheBrowser() throws Exception {
        ContactsActivity activity = openContacts();
        activity.findViewById(R.id.errorActionButton).performClick();
        Dialog dialog = latestDialog();
        // Configuration does not allow registration, so its row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.registerLinearLayout).getVisibility());

        // Each click starts an ACTION_VIEW intent to a page under the API base URL.
        // getNextStartedActivity hands back these intents one at a time, in order.
        dialog.findViewById(R.id.forgotPasswordButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Configuration.getAPIBaseURL() + "/gebruiker/wachtwoord/new", intent.getDataString());

        // The register button still opens its page even though its row is hidden.
        dialog.findViewById(R.id.registerButton).performClick();
        assertEquals(Configuration.getAPIBaseURL() + "/gebruiker/inschrijven", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * A conversations tab that uses remote() as its provider.
     */
    private ConversationsActivity openConversations() {
        return open(new ConfigurationDefinition.TabDefinition("Berichten", "Contact",
                ConfigurationDefinition.TabDefinition.ContentItem.conversationsContentItem(remote())), ConversationsActivity.class);
    }

    @Test
    public void aUserWithoutPINCreatesOneAndGetsATokenForConversations() throws Exception {
        openContacts().findViewById(R.id.errorActionButton).performClick();
        fillLogin("bram@example.com", "geheim2");
        // An account without a PIN is sent to a PIN dialog once the login succeeds.
        waitFor(() -> latestDialog() instanceof PINDialog);
        final Dialog pinDialog = latestDialog();
        assertTrue(dialogText().contains("Kies een pincode"));

        enterPIN(pinDialog, "1111");
        // The first entry only moves the dialog on to asking for the same PIN again.
        assertTrue(dialogText().contains("Voer dezelfde pincode nogmaals in."));
        enterPIN(pinDialog, "2222");
        // A mismatch is reported in a separate dialog, which must be dismissed. The PIN dialog
        // then takes a fresh pair of entries, as the next two lines show.
        waitFor(() -> dialogText().contains("De ingevoerde pincodes komen niet overheen"));
        latestDialog().dismiss();

        enterPIN(pinDialog, "1111");
        enterPIN(pinDialog, "1111");
        // Success shows as a non-empty token and a closed PIN dialog.
        waitFor(() -> !UserAgentInterceptorWithToken.getToken().isEmpty() && !pinDialog.isShowing());

        final ConversationsActivity activity = openConversations();
        final ListView list = activity.findViewById(R.id.conversationsListView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("gesprek met Anna Jansen"), rows(list));
    }

    @Test
    public void aWrongPINIsRefusedAndTheRightOneLoadsConversations() throws Exception {
        logIn("anna@example.com", "geheim1");
        final ConversationsActivity activity = openConversations();
        waitFor(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        // With a session but no token, the conversations tab asks for the PIN instead of a login.
        assertEquals("Voer PIN in", text(activity.findViewById(R.id.errorActionButton)).trim());

        activity.findViewById(R.id.errorActionButton).performClick();
        // With a session present, the action must open no login dialog at all.
        assertFalse("no login dialog", ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoginDialog));
        final Dialog pinDialog = latestDialog();
        enterPIN(pinDialog, "9999");
        // A wrong PIN opens a message dialog on top; the PIN dialog stays and takes the next
        // entry.
        waitFor(() -> latestDialog() != pinDialog);
        assertTrue(dialogText().contains("Pincode is onjuist"));
        latestDialog().dismiss();

        enterPIN(pinDialog, "1234");
        final ListView list = activity.findViewById(R.id.conversationsListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertFalse(pinDialog.isShowing());

        clickRow(list, "gesprek met Bram de Vries");
        // A conversation opens its messages page, built from the API base URL and the
        // conversation's id.
        assertEquals(Configuration.getAPIBaseURL() + "/api/conversations/131/messages.html", loadedURL(activity));
    }

    @Test
    public void aPINWithoutASessionIsAnswered() throws Exception {
        // Opens the PIN dialog directly, with no login, so the server's reply cannot be used and
        // an error message is shown.
        remote().showPINDialog(openConversations(), PINDialog.PINContext.AUTHENTICATE);
        final Dialog pinDialog = latestDialog();
        enterPIN(pinDialog, "1234");
        waitFor(() -> latestDialog() != pinDialog);
        assertTrue(dialogText().contains("De server heeft een ongeldig antwoord gegeven"));
    }

    @Test
    public void thePINIsResetWithThePassword() throws Exception {
        logIn("anna@example.com", "geheim1");
        remote().showPINDialog(openConversations(), PINDialog.PINContext.AUTHENTICATE);
        final Dialog pinDialog = latestDialog();
        // The forgot button reveals the password field. Sending a new PIN together with the right
        // password resets the PIN.
        pinDialog.findViewById(R.id.button_forgot).performClick();
        assertEquals(View.VISIBLE, pinDialog.findViewById(R.id.password).getVisibility());

        ((EditText) pinDialog.findViewById(R.id.password)).setText("fout");
        enterPIN(pinDialog, "5678");
        waitFor(() -> latestDialog() != pinDialog);
        assertTrue(dialogText().contains("Wachtwoord onjuist"));
        latestDialog().dismiss();

        ((EditText) pinDialog.findViewById(R.id.password)).setText("geheim1");
        enterPIN(pinDialog, "5678");
        waitFor(() -> !pinDialog.isShowing() && !UserAgentInterceptorWithToken.getToken().isEmpty());

        final ListView list = openConversations().findViewById(R.id.conversationsListView);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void logoutBroadcastClearsTheSession() throws Exception {
        logIn("anna@example.com", "geheim1");
        // Sets every kind of session state the logout has to clear: cookie, authentication flag
        // and token.
        remote().setUserIsAuthenticated(app(), true);
        UserAgentInterceptorWithToken.setToken("token");
        assertEquals(1, cookieCount());

        // The logout is triggered only by a local broadcast with the action "logout".
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("logout"));
        waitFor(() -> !authenticated());
        assertEquals(0, cookieCount());
        // The token is reset to the empty string, not to null.
        assertEquals("", UserAgentInterceptorWithToken.getToken());
        assertEquals(0, userId());

        // Guarded content asks for a login again.
        ContactsActivity activity = openContacts();
        assertEquals("Log in", text(activity.findViewById(R.id.errorActionButton)).trim());
    }
}

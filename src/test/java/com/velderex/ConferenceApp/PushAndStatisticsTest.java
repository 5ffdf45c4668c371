/*
 * Tests push notification registration, the dialog shown for an incoming notification, and the
 * recording and posting of usage statistics. Server-side effects are checked through lists that
 * the test API records: push registrations, posted statistics and raw requests. Locally, tests
 * read the "userId" preference and query the app's "statistics" SQLite database directly. Recorded
 * rows must be posted the next time a screen starts and then deleted.
 */
package com.velderex.ConferenceApp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.Activities.NewsActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.NewsDisplayMode;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition;
import com.velderex.ConferenceApp.Models.PushNotification;
import com.velderex.ConferenceApp.Providers.PushNotificationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndStatisticsTest extends AppTestCase {

    /**
     * 0 when no id is stored.
     */
    private static int userId() {
        return app().getSharedPreferences("userId", Context.MODE_PRIVATE).getInt("userId", 0);
    }

    @Test
    public void theDeviceTokenIsRegisteredAtStartAndAgainWithTheUserIdOnLogin() throws Exception {
        // Swaps Configuration's static instance for a subclass whose push provider is remote(), so
        // the registration reaches the test API.
        ReflectionHelpers.setStaticField(Configuration.class, "instance", new Configuration() {
            @Override
            public PushNotificationProvider getPushNotificationProvider(Context context) {
                return remote();
            }
        });
        String token = FirebaseInstanceId.getInstance().getToken();
        PushNotification.handleRegistration(app());
        waitFor(() -> api.pushRegistrations.size() == 1);
        logIn("anna@example.com", "geheim1");
        waitFor(() -> api.pushRegistrations.size() == 2);
        // Each registration is recorded as the device token, a space and the user id. The first,
        // made before login, has 0; the second, made after login, has 7.
        assertEquals(Arrays.asList(token + " 0", token + " 7"), api.pushRegistrations);
    }

    @Test
    public void aNotificationDialogOpensEveryNewsTab() {
        final List<TabDefinition> tabs = Arrays.asList(shipped.getTabDefinitions(app()).get(0),
                new TabDefinition("Nieuws", "Contact", TabDefinition.ContentItem.newsContentItem(new ArrayList<>(Arrays.asList(
                        NewsDisplayMode.pushNotificationDisplayMode("Meldingen", remote()))))));
        // Both tabs are configured, so a news tab exists for the notification to open.
        configureTabs(tabs);
        ContactsActivity screen = open(tabs.get(0), ContactsActivity.class);

        PushNotification.handleNotification(screen, "Zaalwijziging", "De keynote is in zaal 2", 91);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertTrue(dialogText().contains("De keynote is in zaal 2"));
        // The positive button opens NewsActivity with the notification's id, 91, in the
        // "pushNotificationID" extra, and finishes the current screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(91, intent.getIntExtra("pushNotificationID", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tapsAreRecordedAndPostedWhenAScreenStarts() throws Exception {
        logIn("anna@example.com", "geheim1");
        remote().setUserIsAuthenticated(app(), true);
        ContactsActivity activity = open(shipped.getTabDefinitions(app()).get(0), ContactsActivity.class);
        ListView list = activity.findViewById(R.id.contactsListView);
        // Waits for the two group rows.
        waitFor(() -> rows(list).size() == 2);
        clickRow(list, "Bestuur");
        clickRow(list, "Anna Jansen");
        clickRow(list, "Bram de Vries");

        // Opens the app's statistics database by name to read what the taps wrote.
        SQLiteDatabase database = app().openOrCreateDatabase("statistics", Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery("SELECT resource_id, resource_type, referrer_data, user_id FROM statistics", null);
        // Three clicks but two rows: each row here has resource type "contact".
        assertEquals("every tap is kept", 2, cursor.getCount());
        cursor.moveToFirst();
        // The first row is resource 11, type "contact", with the group name as referrer data and
        // user 7.
        assertEquals(11, cursor.getInt(0));
        assertEquals("contact", cursor.getString(1));
        assertEquals("Bestuur", cursor.getString(2));
        assertEquals(7, cursor.getInt(3));
        cursor.close();

        // Rows are deleted only when dated before the post, so the next screen starts a second later.
        Thread.sleep(1100);
        // Starting a screen again posts the stored rows.
        open(shipped.getTabDefinitions(app()).get(0), ContactsActivity.class);
        waitFor(() -> api.statistics.size() == 1);
        JSONObject posted = new JSONObject(api.statistics.get(0));
        assertEquals(7, posted.getInt("user"));
        assertEquals("android", posted.getString("device_type"));
        JSONArray statistics = posted.getJSONArray("statistics");
        assertEquals(2, statistics.length());
        assertEquals(11, statistics.getJSONObject(0).getInt("resource_id"));
        // The posted item carries "contacts tab" as its resource data.
        assertEquals("contacts tab", statistics.getJSONObject(0).getString("resource_data"));
        // Once the post is done, the posted rows are deleted from the database.
        waitFor(() -> {
            Cursor rows = database.rawQuery("SELECT * FROM statistics", null);
            int count = rows.getCount();
            rows.close();
            return count == 0;
        });
    }

    @Test
    public void aSignedInUserWithoutAStoredIdIsLookedUp() throws Exception {
        logIn("anna@example.com", "geheim1");
        remote().setUserIsAuthenticated(app(), true);
        // Stores 0 while the user stays authenticated. Submitting a statistic then has to look the
        // id up and store it again.
        app().getSharedPreferences("userId", Context.MODE_PRIVATE).edit().putInt("userId", 0).commit();

        remote().submitStatistic(app());
        waitFor(() -> userId() == 7);
    }

    @Test
    public void everyAPIRequestCarriesTheUserAgentAndTheTokenOnceSet() throws Exception {
        // The listener does nothing; only the request sent to the test API matters.
        remote().getEvents(app(), false, new com.velderex.ConferenceApp.Providers.EventProvider.GetEventsListener() {
            @Override
            public void onSuccess(com.velderex.ConferenceApp.Providers.Provider.ResultSet resultSet) {
            }

            @Override
            public void onFailure(com.velderex.ConferenceApp.Providers.Provider.Error error) {
            }
        });
        // This first request is sent before any token is set.
        waitFor(() -> api.requests.size() == 1);
        UserAgentInterceptorWithToken.setToken("penning");
        remote().registerForPushNotifications(app(), "apparaat1");
        waitFor(() -> api.requests.size() == 2);

        // Only a prefix is compared, because the header goes on with the Android version.
        String userAgent = "User-Agent: ConferenceApp/1.0 (com.velderex.ConferenceApp; build 2; Android ";
        assertTrue(api.requests.get(0), api.requests.get(0).contains(userAgent));
        // Before any token is set the header value reads "null"; after setToken it carries the
        // token.
        assertTrue(api.requests.get(0).endsWith("Authentication-token: null"));
        assertTrue(api.requests.get(1), api.requests.get(1).contains(userAgent));
        assertTrue(api.requests.get(1).endsWith("Authentication-token: penning"));
    }
}

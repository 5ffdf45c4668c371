/*
 * Drives ContactsActivity end to end against the conference API test server, while logged in. The
 * tests check that categorized contacts expand and collapse on tap, and that the alphabetic menu
 * item flattens and reorders them. They also check that a keyword, the filters dialog and
 * pull-to-refresh each change or reload the list, and that a second display mode adds a tab and
 * survives recreation. Each test opens the activity through a contacts tab built from the given
 * display modes, compares rows as the texts the adapter produces, and lets the main looper run
 * until the expected rows arrive.
 */
package com.velderex.ConferenceApp;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.ContactDisplayMode;
import com.velderex.ConferenceApp.Dialogs.FiltersDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTestCase {

    /**
     * Must be reassigned whenever the activity is recreated, because every row helper here reads
     * from this field.
     */
    private ListView list;
    /**
     * Kept so a test can recreate the activity, as a device rotation does.
     */
    private ActivityController<ContactsActivity> controller;

    private ContactsActivity openContacts(ContactDisplayMode... modes) throws Exception {
        // The activity is built from the tab's own intent, as the drawer would start it, and setup
        // runs it through the lifecycle until it is visible.
        controller = Robolectric.buildActivity(ContactsActivity.class, new ConfigurationDefinition.TabDefinition("Smoelenboek", "Contacts",
                ConfigurationDefinition.TabDefinition.ContentItem.contactsContentItem(new ArrayList<>(Arrays.asList(modes)))).createIntent(app())).setup();
        list = controller.get().findViewById(R.id.contactsListView);
        return controller.get();
    }

    private static ContactDisplayMode mode(ContactDisplayMode.ContactType type) {
        // Every mode built here is categorized and reads from the remote provider; only the
        // contact type changes.
        return new ContactDisplayMode("Personen", type, ContactDisplayMode.Order.CATEGORIZED, remote());
    }

    private void waitForRows(String... rows) throws Exception {
        // Compares the whole row list, so a missing or extra row keeps the wait going until
        // waitFor's ten-second limit fails the test.
        waitFor(() -> rows(list).equals(Arrays.asList(rows)));
    }

    /** Signs in and opens the people list, which shows its categories. */
    private ContactsActivity openSignedIn() throws Exception {
        // Without a session the list shows its error layout instead of categories, as
        // pullToRefreshReloads shows.
        logIn("anna@example.com", "geheim1");
        ContactsActivity activity = openContacts(mode(ContactDisplayMode.ContactType.CONTACTS));
        waitForRows("Bestuur", "Sprekers");
        return activity;
    }

    @Test
    public void categoriesExpandOnTapAndTheMenuOrdersAlphabetically() throws Exception {
        ContactsActivity activity = openSignedIn();

        clickRow(list, "Bestuur");
        // Expanding a category puts its contacts right after its header; a second tap on the
        // header collapses it again.
        assertEquals(Arrays.asList("Bestuur", "Anna Jansen", "Bram de Vries", "Sprekers"), rows(list));
        clickRow(list, "Bestuur");
        assertEquals(Arrays.asList("Bestuur", "Sprekers"), rows(list));

        selectMenuItem(activity, R.id.action_alphabetic);
        // The expected order follows the surnames instead of the first word of each name, and has
        // no category headers.
        assertEquals(Arrays.asList("dr. Carla Bakker", "Anna Jansen", "Dirk Smit", "Bram de Vries"), rows(list));
        // A contact without categories is recorded with none.
        clickRow(list, "Dirk Smit");
        // A tapped contact loads the page at the API base plus /api/contacts/ and the contact's
        // id, 14 for this row.
        assertEquals(Configuration.getAPIBaseURL() + "/api/contacts/14.html", loadedURL(activity));
    }

    @Test
    public void aKeywordNarrowsTheList() throws Exception {
        ContactsActivity activity = openSignedIn();
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("carla", false);
        waitForRows("Sprekers");
    }

    @Test
    public void filtersNarrowTheListUntilReset() throws Exception {
        ContactsActivity activity = openSignedIn();

        activity.findViewById(R.id.filtersButton).performClick();
        final Dialog dialog = latestDialog();
        assertTrue(dialog instanceof FiltersDialog);
        final LinearLayout form = dialog.findViewById(R.id.mainLinearLayout);
        // The form is filled asynchronously; its two children are a heading that reads Functie and
        // a row holding the value field.
        waitFor(() -> form.getChildCount() == 2);
        assertEquals("Functie", text(form.getChildAt(0)).trim());
        ((EditText) form.getChildAt(1).findViewById(R.id.valueEditText)).setText("Delft");
        // The value Delft leaves only the Bestuur category, and inside it a single contact.
        dialog.findViewById(R.id.applyButton).performClick();
        waitForRows("Bestuur");
        clickRow(list, "Bestuur");
        assertEquals(Arrays.asList("Bestuur", "Bram de Vries"), rows(list));

        // The reset button shows only while a filter is applied; pressing it brings back four rows
        // and hides the button again.
        View reset = activity.findViewById(R.id.resetFiltersButton);
        assertEquals(View.VISIBLE, reset.getVisibility());
        reset.performClick();
        waitFor(() -> rows(list).size() == 4);
        assertEquals(View.GONE, reset.getVisibility());
    }

    @Test
    public void organizationsModeHasItsTabAndOpensAnOrganizationPage() throws Exception {
        logIn("anna@example.com", "geheim1");
        // A second display mode gives the mode tab layout a second tab, and with two modes the
        // layout becomes visible.
        ContactDisplayMode organizations = new ContactDisplayMode("Organisaties", ContactDisplayMode.ContactType.ORGANIZATIONS,
                ContactDisplayMode.Order.CATEGORIZED, remote());
        ContactsActivity activity = openContacts(mode(ContactDisplayMode.ContactType.CONTACTS), organizations);
        TabLayout tabs = activity.findViewById(R.id.displayModeTabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(2, tabs.getTabCount());
        waitForRows("Bestuur", "Sprekers");

        // Selecting the second tab switches the list to organizations, grouped under their own
        // categories, and a tapped organization loads its page by id, 21 here.
        tabs.getTabAt(1).select();
        waitForRows("Verenigingen", "Ziekenhuizen");
        clickRow(list, "Ziekenhuizen");
        clickRow(list, "Stadsziekenhuis");
        assertEquals(Configuration.getAPIBaseURL() + "/api/organizations/21.html", loadedURL(activity));

        // Turning the device keeps the chosen mode.
        ContactsActivity recreated = controller.recreate().get();
        assertEquals(1, ((TabLayout) recreated.findViewById(R.id.displayModeTabLayout)).getSelectedTabPosition());
        // The recreated activity has a new list view, so the field the row helpers read has to
        // point to it before the wait.
        list = recreated.findViewById(R.id.contactsListView);
        waitForRows("Verenigingen", "Ziekenhuizen");
    }

    @Test
    public void aContactOpensItsPageWithTheEditItemWhenEditable() throws Exception {
        ContactsActivity activity = openSignedIn();
        clickRow(list, "Bestuur");

        clickRow(list, "Anna Jansen");
        assertEquals(Configuration.getAPIBaseURL() + "/api/contacts/11.html", loadedURL(activity));
        // The page request carries the login's session as an extra Cookie header, checked here
        // only by its session= prefix.
        Map<String, String> headers = shadowOf(webView(activity)).getLastAdditionalHttpHeaders();
        assertTrue(headers.get("Cookie").startsWith("session="));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_edit).isVisible());

        clickRow(list, "Bram de Vries");
        assertEquals(Configuration.getAPIBaseURL() + "/api/contacts/12.html", loadedURL(activity));
        // The edit item shows on the first contact's page and is hidden on the second, with the
        // first contact's account logged in.
        assertTrue(!shadowOf(activity).getOptionsMenu().findItem(R.id.action_edit).isVisible());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        ContactsActivity activity = openContacts(mode(ContactDisplayMode.ContactType.CONTACTS));
        waitFor(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        logIn("anna@example.com", "geheim1");

        // The refresh is triggered by calling the listener the layout holds, read by reflection
        // from its mListener field, as a swipe would; the logged-in reload then replaces the error
        // state with the categories.
        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeRefreshLayout, "mListener")).onRefresh();
        waitForRows("Bestuur", "Sprekers");
    }
}

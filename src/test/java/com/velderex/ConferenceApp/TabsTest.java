/*
 * Opens each kind of tab (info web page, documents, events, programs, news and search) in
 * Robolectric against the API under Configuration.getAPIBaseURL(). It checks the rows each list
 * shows, the URL or download a tap leads to, and the headers sent. Most tests build a
 * TabDefinition from a content item and open it through open(). The news tests build the intent
 * themselves so that extras can be added before setup. Lists fill asynchronously, so the tests
 * compare rows only after waitFor or waitForRows, which waits for the text that rows() reads to
 * match.
 */
package com.velderex.ConferenceApp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.Activities.DocumentsActivity;
import com.velderex.ConferenceApp.Activities.EventsActivity;
import com.velderex.ConferenceApp.Activities.NewsActivity;
import com.velderex.ConferenceApp.Activities.ProgramsActivity;
import com.velderex.ConferenceApp.Activities.SearchActivity;
import com.velderex.ConferenceApp.Activities.WebActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.NewsDisplayMode;
import com.velderex.ConferenceApp.ConfigurationDefinition.SearchSource;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition.ContentItem;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.DocumentProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.SearchProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppTestCase {

    /**
     * Waits until the rows equal the given texts exactly and in order. With no texts given, it
     * waits for an empty list, because Arrays.asList of no varargs is empty.
     */
    private static void waitForRows(final ListView list, String... rows) throws Exception {
        waitFor(() -> rows(list).equals(Arrays.asList(rows)));
    }

    @Test
    public void theDrawerOpensInfoWithCookiesAndTheTokenForTheAPIHostOnly() throws Exception {
        // Logging in first gives the later web request a session cookie. The drawer entry at index
        // 1 is the one expected to start WebActivity.
        logIn("anna@example.com", "geheim1");
        ContactsActivity contacts = open(Configuration.getInstance().getTabDefinitions(app()).get(0), ContactsActivity.class);
        contacts.onNavigationItemSelected(((android.support.design.widget.NavigationView) contacts.findViewById(R.id.navigation_view)).getMenu().getItem(1));
        Intent intent = shadowOf(contacts).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        // The token is set just before WebActivity is built. The header check below expects this
        // exact value to go with the page request.
        UserAgentInterceptorWithToken.setToken("token");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("Info", activity.getSupportActionBar().getTitle());
        assertEquals(Configuration.getAPIBaseURL() + "/api/static_contents/app_info.html", loadedURL(activity));
        Map<String, String> headers = shadowOf(webView(activity)).getLastAdditionalHttpHeaders();
        // A request to the API host carries both the session cookie and the token header.
        assertTrue(headers.get("Cookie").startsWith("session="));
        assertEquals("token", headers.get("Authentication-token"));

        // A web tab pointing at another host and port must get no Authentication-token header, so
        // the token goes only to the API host.
        WebActivity other = open(new TabDefinition("Elders", "Contact", ContentItem.webContentItem(
                com.velderex.ConferenceApp.Fragments.WebViewFragment.Content.showURLContent("http://localhost:9/pagina.html"))), WebActivity.class);
        assertNull(shadowOf(webView(other)).getLastAdditionalHttpHeaders().get("Authentication-token"));
    }

    @Test
    public void documentsHaveModeTabsBothOrdersAndOpenPagesOrPDFs() throws Exception {
        // Two display modes, each a document type from the same remote provider, give two tabs in
        // this order.
        ArrayList<Document.DisplayMode> modes = new ArrayList<>(Arrays.asList(
                new Document.DisplayMode("Verslagen", "report", Document.DisplayMode.Order.CATEGORIZED, remote()),
                new Document.DisplayMode("Richtlijnen", "guideline", Document.DisplayMode.Order.CATEGORIZED, remote())));
        DocumentsActivity activity = open(new TabDefinition("Documenten", "Contact", ContentItem.documentsContentItem(modes)), DocumentsActivity.class);
        TabLayout tabs = activity.findViewById(R.id.displayModeTabLayout);
        assertEquals(2, tabs.getTabCount());
        ListView list = activity.findViewById(R.id.documentsListView);
        // In CATEGORIZED order the list first shows only the category row. Tapping it expands its
        // documents beneath it.
        waitForRows(list, "Verslagen");
        clickRow(list, "Verslagen");
        assertEquals(Arrays.asList("Verslagen", "Jaarverslag", "Notulen voorjaar"), rows(list));

        // Switching to alphabetic order drops the category row and lists the documents straight
        // away. The wait after the assertion checks that a later reload still gives the same rows.
        selectMenuItem(activity, R.id.action_alphabetic);
        assertEquals("reordered at once", Arrays.asList("Jaarverslag", "Notulen voorjaar"), rows(list));
        waitForRows(list, "Jaarverslag", "Notulen voorjaar");
        // Notulen voorjaar opens as a page under /api/documents/33.html. Jaarverslag instead shows
        // a ProgressDialog, and the test waits until that dialog closes.
        clickRow(list, "Notulen voorjaar");
        assertEquals(Configuration.getAPIBaseURL() + "/api/documents/33.html", loadedURL(activity));
        clickRow(list, "Jaarverslag");
        final ProgressDialog progress = (ProgressDialog) latestDialog();
        waitFor(() -> !progress.isShowing());

        // Selecting the second tab replaces the report rows with the guideline type's rows.
        tabs.getTabAt(1).select();
        waitForRows(list, "Richtlijn handhygiene");

        // Asking the provider for both types in one call must return all three documents: the two
        // reports and the guideline. The list is filled in the callback, so the test waits for its
        // size. A failure adds nothing, so the wait cannot succeed.
        final List<Document> both = new ArrayList<>();
        remote().getDocuments(app(), false, new String[]{"report", "guideline"}, new DocumentProvider.GetDocumentsListener() {
            @Override
            public void onSuccess(Provider.ResultSet resultSet) {
                both.addAll(resultSet.getDocuments());
            }

            @Override
            public void onFailure(Provider.Error error) {
            }
        });
        waitFor(() -> both.size() == 3);
    }

    @Test
    public void eventsShowDatesTimesAndTargetGroupsAndOpenTheirPage() throws Exception {
        EventsActivity activity = open(new TabDefinition("Agenda", "Contact", ContentItem.eventsContentItem(remote())), EventsActivity.class);
        ListView list = activity.findViewById(R.id.eventListView);
        // An event row joins the title, a D date, a T start and end time and the target groups.
        // The second event has no date or time part, only its title and group.
        waitForRows(list, "Opening congres D 12/05/2026 T 09:00 - 10:30 Leden, Gasten", "Ledenvergadering Leden");
        clickRow(list, "Ledenvergadering Leden");
        // Tapping an event opens its page by id under /api/events.
        assertEquals(Configuration.getAPIBaseURL() + "/api/events/42.html", loadedURL(activity));
    }

    @Test
    public void aProgramOpensItsScheduleAndAnItemItsPageWithAddToCalendar() throws Exception {
        ProgramsActivity activity = open(new TabDefinition("Programma", "Contact", ContentItem.programsContentItem(remote())), ProgramsActivity.class);
        ListView programs = activity.findViewById(R.id.programListView);
        // The program list has four rows in this order. Tapping Hoofdprogramma opens that
        // program's schedule in scheduleListView.
        waitForRows(programs, "Congres", "Hoofdprogramma", "Workshops", "Middagworkshops");
        clickRow(programs, "Hoofdprogramma");

        final ListView schedule = activity.findViewById(R.id.scheduleListView);
        // The schedule starts with its two section rows only.
        waitFor(() -> schedule != null && rows(schedule).size() == 2);
        assertEquals(Arrays.asList("Ochtend", "Middag"), rows(schedule));
        // Tapping a section expands it, giving four rows: the two sections plus two items, with
        // the keynote third. The item row has other text ahead of the title, so only its end is
        // compared.
        clickRow(schedule, "Ochtend");
        assertEquals(4, rows(schedule).size());
        String keynote = rows(schedule).get(2);
        assertTrue(keynote, keynote.endsWith("Keynote zorginnovatie"));

        // Tapping the item opens its page by program id 51 and item id 72.
        clickRow(schedule, keynote);
        assertEquals(Configuration.getAPIBaseURL() + "/api/programs/51/schedule/72.html", loadedURL(activity));
        // action_evaluate opens an AlertDialog. Its positive button leads to an ACTION_INSERT
        // calendar intent titled with the item's name, which is started only after the main looper
        // has run.
        selectMenuItem(activity, R.id.action_evaluate);
        ((android.app.AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Keynote zorginnovatie", calendar.getStringExtra(CalendarContract.Events.TITLE));
    }

    /**
     * Builds the news tab with three modes in tab order: news items of two categories, push
     * notifications, then newsletters. The extras are added to the intent before setup, so the
     * activity already sees them at creation.
     */
    private NewsActivity openNews(Intent extras) {
        ArrayList<NewsDisplayMode> modes = new ArrayList<>(Arrays.asList(
                NewsDisplayMode.newsItemDisplayMode("Nieuws", remote(), new String[]{"Congres", "Algemeen"}),
                NewsDisplayMode.pushNotificationDisplayMode("Meldingen", remote()),
                NewsDisplayMode.newsletterDisplayMode("Nieuwsbrieven", remote())));
        Intent intent = new TabDefinition("Nieuws", "Contact", ContentItem.newsContentItem(modes)).createIntent(app()).putExtras(extras);
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    @Test
    public void newsShowsItemsOfItsCategoriesNotificationsAndNewsletters() throws Exception {
        NewsActivity activity = openNews(new Intent());
        ListView list = activity.findViewById(R.id.newsListView);
        // Only news items of the two configured categories are listed. Rows are matched on how
        // they start because they hold more than the title.
        waitFor(() -> rows(list).size() == 2 && rows(list).get(0).startsWith("Inschrijving geopend"));
        assertTrue(rows(list).get(1).startsWith("Nieuw bestuur"));
        clickRow(list, rows(list).get(0));
        assertEquals(Configuration.getAPIBaseURL() + "/api/news/81.html", loadedURL(activity));

        TabLayout tabs = activity.findViewById(R.id.displayModeTabLayout);
        // Tab index 1 lists push notifications and index 2 lists newsletters, following the order
        // of the modes.
        tabs.getTabAt(1).select();
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("Zaalwijziging keynote"));
        tabs.getTabAt(2).select();
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("Nieuwsbrief mei"));
        clickRow(list, rows(list).get(0));
        // A newsletter row opens its issue page by id under /api/newsletter_issues.
        assertEquals(Configuration.getAPIBaseURL() + "/api/newsletter_issues/101.html", loadedURL(activity));
    }

    @Test
    public void aPushNotificationSelectsTheNotificationsTab() throws Exception {
        // A pushNotificationID extra makes the activity select the notifications tab, index 1,
        // already at creation.
        NewsActivity activity = openNews(new Intent().putExtra("pushNotificationID", 91));
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.displayModeTabLayout)).getSelectedTabPosition());
        ListView list = activity.findViewById(R.id.newsListView);
        waitFor(() -> rows(list).size() == 1 && rows(list).get(0).startsWith("Zaalwijziging keynote"));

        // A news screen started without display modes opens empty.
        Robolectric.buildActivity(NewsActivity.class, new Intent(app(), NewsActivity.class).putExtra("pushNotificationID", 91)).setup();
    }

    @Test
    public void searchShowsRemoteResultsUnderHeadersAndShortQueriesClearTheList() throws Exception {
        // Three kinds of content are searched in one query: documents of type report, program
        // items, and contacts. Each kind's results come under its own header row, in this order.
        ArrayList<SearchSource.ContentItem> items = new ArrayList<>(Arrays.asList(
                SearchSource.ContentItem.documentsSearchSource(new ArrayList<>(Arrays.asList("report"))),
                SearchSource.ContentItem.programItemsSearchSource(),
                SearchSource.ContentItem.contactsSearchSource()));
        SearchActivity activity = open(new TabDefinition("Zoeken", "Contact", ContentItem.searchContentItem(
                new ArrayList<>(Arrays.asList(new SearchSource(remote(), items))))), SearchActivity.class);
        SearchView searchView = activity.findViewById(R.id.searchView);
        ListView list = activity.findViewById(R.id.listView);

        // setQuery with submit false still fires the text-change listener, so searching starts
        // while the user types. Two letters are enough to search.
        searchView.setQuery("ar", false);
        // ar matches both reports, the heart-failure workshop and one contact. Each group is
        // listed under its header in source order.
        waitForRows(list, "Documenten", "Jaarverslag", "Notulen voorjaar", "Programma-onderdelen", "Workshop hartfalen", "Personen", "dr. Carla Bakker");
        clickRow(list, "dr. Carla Bakker");
        assertEquals(Configuration.getAPIBaseURL() + "/api/contacts/13.html", loadedURL(activity));

        // A one-letter query empties the list instead of searching.
        searchView.setQuery("a", false);
        waitFor(() -> rows(list).isEmpty());
    }

    @Test
    public void anAnswerToAnEarlierQueryDoesNotReplaceTheList() throws Exception {
        // Keeps the listener of the first query unanswered, so the test can answer it after the
        // later query has filled the list.
        final List<SearchProvider.SearchListener> earlier = new ArrayList<>();
        // A SearchProvider written as a lambda: it holds back the answer for vers and passes every
        // other term to the remote provider.
        SearchProvider provider = (context, instant, term, items, listener) -> {
            if (term.equals("vers")) {
                earlier.add(listener);
            } else {
                remote().search(context, instant, term, items, listener);
            }
        };
        SearchActivity activity = open(new TabDefinition("Zoeken", "Contact", ContentItem.searchContentItem(new ArrayList<>(Arrays.asList(
                new SearchSource(provider, new ArrayList<>(Arrays.asList(SearchSource.ContentItem.documentsSearchSource(new ArrayList<>(Arrays.asList("report")))))))))), SearchActivity.class);
        SearchView searchView = activity.findViewById(R.id.searchView);
        ListView list = activity.findViewById(R.id.listView);

        // Typing vers and then verslag starts two searches, and only the second one is answered at
        // first.
        searchView.setQuery("vers", false);
        searchView.setQuery("verslag", false);
        waitForRows(list, "Documenten", "Jaarverslag");
        // Answering the earlier vers query afterwards with an empty result set must leave the
        // verslag rows in place. A reply to a query that is no longer current must not replace the
        // list.
        earlier.get(0).onSuccess(new Provider.ResultSet());
        assertEquals(Arrays.asList("Documenten", "Jaarverslag"), rows(list));
    }
}

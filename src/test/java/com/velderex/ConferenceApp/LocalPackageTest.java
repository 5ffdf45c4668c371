/*
 * Runs the documents tab against a content package that the app downloads and unpacks itself. Each
 * test gets a fresh setup from openDocuments: a LocalContentProvider rooted in the app's external
 * files directory and a DocumentsActivity with one display mode that uses that provider. A test
 * starts the download through the error layout's action button, waits until the mode's row
 * appears, and then checks the unpacked files, the progress messages, the offer of a newer package
 * or a search over the package database. openSearch builds its search tab on the same provider, so
 * a search can only find what that provider has already unpacked.
 */
package com.velderex.ConferenceApp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import com.velderex.ConferenceApp.Activities.DocumentsActivity;
import com.velderex.ConferenceApp.Activities.SearchActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.SearchSource;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition.ContentItem;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.LocalContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LocalPackageTest extends AppTestCase {

    private File contentBase;
    private LocalContentProvider provider;
    private DocumentsActivity activity;
    private ListView list;

    @Before
    public void openDocuments() {
        contentBase = app().getExternalFilesDir(null);
        // One provider instance is shared by the documents tab and the search tab, so both read
        // the same unpacked package.
        provider = new LocalContentProvider(Configuration.getAPIBaseURL(), contentBase.getAbsolutePath());
        ArrayList<Document.DisplayMode> modes = new ArrayList<>(Arrays.asList(
                new Document.DisplayMode("Handleidingen", "manual", Document.DisplayMode.Order.ALPHABETIC, provider)));
        // With a single display mode, a finished download leaves exactly one row, "Handleidingen",
        // on the first level of the list.
        activity = open(new TabDefinition("Documenten", "Contact", ContentItem.documentsContentItem(modes)), DocumentsActivity.class);
        list = activity.findViewById(R.id.documentsListView);
    }

    /**
     * The error layout also shows the download progress, so this helper reads status messages as
     * well as final errors.
     */
    private String error() {
        return text(activity.findViewById(R.id.errorLayout)).trim();
    }

    /**
     * Precondition: nothing has been downloaded yet, so the error layout offers the download.
     * Idling the main looper runs the work that the click queued on the main thread.
     */
    private void download() throws Exception {
        assertEquals("Data niet aanwezig Download nu", error());
        activity.findViewById(R.id.errorActionButton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void thePackageIsDownloadedUnzippedAndListed() throws Exception {
        // What the screen shows at each change of the download's state.
        final List<String> shown = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Samples the error layout each time availability changes, so the progress texts
                // checked below are caught while they are on screen.
                shown.add(error());
            }
        }, new IntentFilter("contentAvailabilityChanged"));
        download();
        waitFor(() -> rows(list).equals(Arrays.asList("Handleidingen")));
        // Opening the mode keeps its name as the first row and lists the package's documents under
        // it.
        clickRow(list, "Handleidingen");
        assertEquals(Arrays.asList("Handleidingen", "Handleiding app"), rows(list));
        assertTrue(new File(contentBase, "package/data.db").exists());
        // The checks use contains, not positions, so other intermediate messages may show between
        // the 0 % and 100 % states.
        assertTrue(shown.toString(), shown.contains("Gegevens worden opgehaald (0 %)"));
        assertTrue(shown.toString(), shown.contains("Gegevens worden opgehaald (100 %)"));

        clickRow(list, "Handleiding app");
        assertEquals("file://" + contentBase.getAbsolutePath() + "/package/handleiding.html", loadedURL(activity));
    }

    @Test
    public void aPackageWithoutADateIsListedToo() throws Exception {
        api.packageLastModified = null;
        download();
        waitFor(() -> rows(list).equals(Arrays.asList("Handleidingen")));
    }

    @Test
    public void withoutExternalStorageTheDownloadUsesTheAppsCache() throws Exception {
        // Calls the download directly with a context whose external cache directory is null, so
        // the provider has to manage without it. The test only requires that the list still
        // appears.
        provider.performDownload(new ContextWrapper(app()) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        waitFor(() -> rows(list).equals(Arrays.asList("Handleidingen")));
    }

    @Test
    public void anEntryLeadingOutOfThePackageIsRefused() throws Exception {
        // Adds an entry to the served package whose path climbs out of the package directory.
        api.extraPackageEntry = "../escape.txt";
        download();
        waitFor(() -> error().endsWith("Probeer opnieuw"));
        // The whole download fails with the generic error and an offer to retry, and nothing is
        // written next to the package folder.
        assertEquals("Er is een onbekende fout opgetreden bij het downloaden Probeer opnieuw", error());
        assertFalse(new File(contentBase, "escape.txt").exists());
    }

    @Test
    public void aNewerPackageOffersAnUpdate() throws Exception {
        download();
        waitFor(() -> rows(list).equals(Arrays.asList("Handleidingen")));
        // Captures the dialog that is current once the list appears, so that the wait below can
        // tell a newly opened dialog apart from it.
        Dialog listed = latestDialog();

        // A current date on the served package makes it newer than the one already unpacked.
        api.packageLastModified = new Date();
        SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeRefreshLayout, "mListener")).onRefresh();
        waitFor(() -> latestDialog() != listed && latestDialog().isShowing());
        assertTrue(dialogText().contains("Er zijn nieuwe gegevens beschikbaar"));
        // Either spelling of the button text is accepted, because the button may show it in
        // capitals.
        assertTrue(dialogText().contains("DOWNLOAD NU") || dialogText().contains("Download nu"));
    }

    /**
     * The search tab has one source over the shared provider, with a documents search item given
     * an empty list.
     */
    private SearchActivity openSearch() {
        return open(new TabDefinition("Zoeken", "Contact", ContentItem.searchContentItem(new ArrayList<>(Arrays.asList(
                new SearchSource(provider, new ArrayList<>(Arrays.asList(SearchSource.ContentItem.documentsSearchSource(new ArrayList<String>())))))))), SearchActivity.class);
    }

    @Test
    public void searchFindsDocumentsInThePackageDatabase() throws Exception {
        download();
        waitFor(() -> rows(list).equals(Arrays.asList("Handleidingen")));

        SearchActivity search = openSearch();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("brand%", false);
        ListView results = search.findViewById(R.id.listView);
        // The results start with the source's "Documenten" heading, followed by the one matching
        // document.
        waitFor(() -> rows(results).equals(Arrays.asList("Documenten", "Protocol brandveiligheid")));
    }

    @Test
    public void aRefreshedSearchBeforeTheDownloadEndsItsLoadingMessage() {
        // No download has happened in this test, so the search runs against a provider with no
        // package.
        SearchActivity search = openSearch();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("brand%", false);
        SwipeRefreshLayout swipeRefreshLayout = search.findViewById(R.id.container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipeRefreshLayout, "mListener")).onRefresh();
        // Checked right after the refresh with no wait: the loading layout must already be gone
        // even though no data can load.
        assertEquals(View.GONE, search.findViewById(R.id.loadingLayout).getVisibility());
    }
}

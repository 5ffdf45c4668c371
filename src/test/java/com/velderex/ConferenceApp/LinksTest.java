/*
 * Checks how the app routes links and files. A conferenceapp link either opens a modal on the API
 * or moves to a configured tab. A link clicked in a web view is routed by kind to an in-page
 * entry, an image entry, an outside app or the PDF loader. App.loadPDF downloads behind a progress
 * dialog, then either hands the file to a viewer or shows a toast. Further tests cover the modal's
 * back handling and file chooser, and the dialog size of the modal fragment.
 */
package com.velderex.ConferenceApp;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.Activities.ModalActivity;
import com.velderex.ConferenceApp.Activities.ProgramsActivity;
import com.velderex.ConferenceApp.Activities.WebActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition;
import com.velderex.ConferenceApp.Fragments.ModalFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinksTest extends AppTestCase {

    /**
     * Any screen can handle a URL; the first shipped tab is a contacts screen, as LaunchTest
     * checks.
     */
    private ContactsActivity anyScreen() {
        return open(shipped.getTabDefinitions(app()).get(0), ContactsActivity.class);
    }

    @Test
    public void modalLinksOpenTheModalOnTheAPIAndBackWalksItsHistory() {
        ContactsActivity screen = anyScreen();
        // The path after modal is joined to the API base URL and passed to ModalActivity as the
        // url extra.
        screen.handleURL("conferenceapp://modal/api/pagina.html");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Configuration.getAPIBaseURL() + "/api/pagina.html", intent.getStringExtra("url"));

        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        WebView webView = modal.findViewById(R.id.webView);
        assertEquals(Configuration.getAPIBaseURL() + "/api/pagina.html", shadowOf(webView).getLastLoadedUrl());
        // The page navigates on, as a link tap in it would.
        shadowOf(webView).pushEntryToHistory(Configuration.getAPIBaseURL() + "/api/pagina.html");
        shadowOf(webView).pushEntryToHistory(Configuration.getAPIBaseURL() + "/api/verder.html");
        // With two history entries, the first Back steps back inside the web view and keeps the
        // modal open; the second, with no earlier page left, finishes the modal.
        modal.onBackPressed();
        assertFalse(modal.isFinishing());
        modal.onBackPressed();
        assertTrue(modal.isFinishing());
    }

    @Test
    public void aFileChosenForTheModalsPageReachesThePage() {
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class,
                new Intent().putExtra("url", Configuration.getAPIBaseURL() + "/api/formulier.html")).setup().get();
        WebView webView = modal.findViewById(R.id.webView);
        final Uri[][] chosen = {null};
        // The callback writes the chosen URIs into a one-element array so the lambda can hand them
        // back; true means the modal took the request.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> chosen[0] = uris,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[0]; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
                }));
        Uri picked = Uri.parse("content://bestanden/cv.pdf");
        // The picker's intent is answered as if one file were picked, and the modal passes that
        // URI on as a one-element array.
        shadowOf(modal).receiveResult(shadowOf(modal).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
    }

    @Test
    public void programsLinksStartTheProgramsTabWhenOneIsConfigured() {
        ContactsActivity screen = anyScreen();
        screen.handleURL("conferenceapp://programs");
        assertNull("the shipped configuration has no programs tab", shadowOf(screen).getNextStartedActivity());

        final List<TabDefinition> tabs = Arrays.asList(shipped.getTabDefinitions(app()).get(0),
                new TabDefinition("Programma", "Contact", TabDefinition.ContentItem.programsContentItem(remote())));
        // configureTabs replaces the configuration singleton for the rest of the test, and
        // AppTestCase puts the shipped one back afterwards; handleURL on the same screen now finds
        // the programs tab.
        configureTabs(tabs);
        screen.handleURL("conferenceapp://programs");
        assertEquals(ProgramsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The current screen finishes, so the programs screen replaces it instead of stacking on
        // top of it.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void clickedLinksAreRoutedByKind() throws Exception {
        WebActivity activity = open(shipped.getTabDefinitions(app()).get(1), WebActivity.class);
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String base = Configuration.getAPIBaseURL();
        // Until the first page has finished, the client lets the web view load links itself.
        assertFalse("before the first page finished", client.shouldOverrideUrlLoading(webView, base + "/api/elders.html"));
        client.onPageFinished(webView, base + "/api/static_contents/app_info.html");

        FragmentManager fragments = activity.getFragmentManager();
        // After the first page, a link on the API becomes a new back stack entry that shows that
        // page, instead of loading in place.
        assertTrue(client.shouldOverrideUrlLoading(webView, base + "/api/elders.html"));
        fragments.executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertEquals(1, fragments.getBackStackEntryCount());
        assertEquals(base + "/api/elders.html", loadedURL(activity));

        // An image URL adds one more entry, matched even with an upper-case extension, and Back
        // removes only that entry.
        assertTrue(client.shouldOverrideUrlLoading(webView, base + "/files/foto.PNG"));
        fragments.executePendingTransactions();
        assertEquals(2, fragments.getBackStackEntryCount());
        activity.onBackPressed();
        fragments.executePendingTransactions();
        assertEquals("back closes the image", 1, fragments.getBackStackEntryCount());

        // mailto links leave the app as ACTION_VIEW; tel links use ACTION_DIAL, so the number is
        // only dialled after the user confirms.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0101234567"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "conferenceapp://modal/api/pagina.html"));
        assertEquals(ModalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A PDF link starts the download behind a progress dialog, and waiting for the dialog to
        // close keeps the download from running into the next test.
        assertTrue(client.shouldOverrideUrlLoading(webView, base + "/files/programma.pdf"));
        final ProgressDialog progress = (ProgressDialog) latestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void aPDFIsDownloadedAndHandedToAViewer() throws Exception {
        ContactsActivity screen = anyScreen();
        ((App) app()).loadPDF(screen, Configuration.getAPIBaseURL() + "/files/programma.pdf");
        // loadPDF shows its progress dialog right away, before the download ends.
        final ProgressDialog progress = (ProgressDialog) latestDialog();
        assertTrue(progress.isShowing());

        waitFor(() -> !progress.isShowing());
        // The viewer is started from the application context, so the intent is read from the
        // application's shadow, not the screen's.
        Intent viewer = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        File file = new File(viewer.getData().getPath());
        // The downloaded file exists on disk and begins with the PDF header bytes.
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath())).startsWith("%PDF"));
    }

    @Test
    public void aBadURLOrAFailedDownloadGivesAToast() throws Exception {
        ContactsActivity screen = anyScreen();
        ((App) app()).loadPDF(screen, "geen adres");
        // An address that cannot be parsed fails at once with a toast, before any request; a
        // missing file fails only after the request returns, so that toast has to be awaited.
        assertEquals("Ongeldige URL voor PDF bestand", ShadowToast.getTextOfLatestToast());

        ((App) app()).loadPDF(screen, Configuration.getAPIBaseURL() + "/bestaat-niet");
        waitFor(() -> "Fout tijdens downloaden PDF bestand".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theModalFragmentIsADialogSizedToTheScreen() {
        ContactsActivity screen = anyScreen();
        ModalFragment modal = new ModalFragment();
        modal.show(screen.getSupportFragmentManager(), "modal");
        screen.getSupportFragmentManager().executePendingTransactions();

        assertTrue(modal.getDialog().isShowing());
        assertTrue(modal.getDialog().findViewById(R.id.webView) instanceof WebView);
        android.util.DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        // The expected width is 90% of the screen width in dp, capped at 512 dp, then converted
        // back to pixels. For example, 400 dp at density 2 gives 360 dp, which is 720 px, while
        // 800 dp gives 720 dp, capped to 512 dp, which is 1024 px.
        int expectedWidth = (int) (Math.min((int) (metrics.widthPixels / metrics.density * 0.9f), 512) * metrics.density);
        assertEquals(expectedWidth, modal.getDialog().getWindow().getAttributes().width);
    }

}

/*
 * Shows one piece of conference content in a WebView that is built in code, working out the page
 * URL from a serializable Content descriptor and sending link taps to native handlers. Content
 * arrives through setContent or the saved-instance bundle, but loadContent does nothing until
 * onCreateOptionsMenu has inflated the menu and set fullyInitialized, because it shows and hides
 * the edit and add-to-calendar items. Before each load, cookies from a persistent cookie jar are
 * copied into the request headers and into the WebView cookie store, and a token header is added
 * for the API host. Once the first page finishes, link taps open PDFs, images, mail, phone calls
 * or further pages in new fragments on the back stack. File inputs on the page are served by a
 * chooser whose result comes back through onActivityResult.
 */
package com.velderex.ConferenceApp.Fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.velderex.ConferenceApp.Activities.DrawerActivity;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Contact;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Models.Event;
import com.velderex.ConferenceApp.Models.Location;
import com.velderex.ConferenceApp.Models.NewsItem;
import com.velderex.ConferenceApp.Models.NewsletterIssue;
import com.velderex.ConferenceApp.Models.Organization;
import com.velderex.ConferenceApp.Models.ProgramItem;
import com.velderex.ConferenceApp.Models.PushNotification;
import com.velderex.ConferenceApp.R;
import com.velderex.ConferenceApp.UserAgentInterceptorWithToken;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * A {@link android.support.v4.app.Fragment} that shows app content in a web view.
 */
public class WebViewFragment extends BaseFragment {


    //region Properties
    App app;
    /**
     * Created in onCreateView rather than inflated from the layout, so every other method assumes
     * onCreateView has already run.
     */
    WebView webView;

    /**
     * What this fragment displays. It is set by setContent or restored from the saved bundle;
     * while it is null, loadContent only hides the menu items.
     */
    @Nullable private Content content;
    /**
     * Scroll offset saved in the bundle. It is applied once, after the next page finishes loading,
     * and then reset to 0 so later page loads are not scrolled.
     */
    private int restoreScrollY = 0;

    private Timer timer;

    /**
     * Becomes true only at the end of onCreateOptionsMenu, once editMenuItem and
     * addToCalendarMenuItem exist for loadContent to touch.
     */
    private boolean fullyInitialized = false;  //used to keep track of if the fragment fully loaded yet..
    /**
     * Never reset once set. Until it is true, the link handler returns false so the WebView
     * follows the first page's own redirects instead of opening them in new fragments.
     */
    private boolean hasFinishedLoading = false;
    //endregion


    //region Constructors
    public WebViewFragment() { setRetainInstance(true); }
    //endregion


    //region Fragment Overrides
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_web_view, container, false);  //container = the detail span, false = don't attach to container

        setHasOptionsMenu(true);

        FrameLayout mainFrameLayout = (FrameLayout) view.findViewById(R.id.main_view);  //the frame for the swipe refresh layout and data view

        // Built with the activity as its context and added to the frame so it fills the frame in
        // both directions.
        webView = new WebView(getActivity());
        mainFrameLayout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Wide viewport plus overview mode makes pages lay out at their own width, zoomed out to
        // fit the screen. Pinch zoom is enabled with no on-screen zoom buttons, and JavaScript is
        // on for the served pages.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        // Decides, per tapped link, whether this WebView navigates itself (returns false) or the
        // app handles the link (returns true).
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //handle a click on a link .. intercept this url and handle it using the app.  For example,
                //a click on an event link will open that event in a new view; a click on a document link
                //will open that document in a view.

                if(!hasFinishedLoading) {
                    return false;  //don't intercept urls until the first page has finished loading
                }

                // Links in the app's own registered scheme are passed to DrawerActivity.handleURL.
                // This assumes the hosting activity is a DrawerActivity, so any other host would
                // throw a ClassCastException here.
                if(url.startsWith(getActivity().getResources().getString(R.string.url_scheme) + "://")) {
                    //we've received a press on a url that begins with our registered url_scheme.. handle this url..
                    ((DrawerActivity) getActivity()).handleURL(url);
                    return true;
                }else if(url.equalsIgnoreCase(currentURL)) {
                    // A link to the page already loaded (compared ignoring case) is left to the
                    // WebView, so reloading or re-navigating the same page does not stack a
                    // duplicate fragment.
                    return super.shouldOverrideUrlLoading(view, url);
                }else {

                    // The lowercase copy is used only for the extension checks below; the original
                    // url is what gets passed on.
                    String lowercaseURL = url.toLowerCase();

                    // Like the image check, the PDF check ignores case, so ".PDF" also opens in
                    // the PDF viewer.
                    if(lowercaseURL.endsWith(".pdf")){
                        // PDF links are handed to App.loadPDF instead of being rendered in this
                        // WebView.
                        app.loadPDF(getActivity(), url);

                    }else if(lowercaseURL.endsWith(".jpg") || lowercaseURL.endsWith(".jpeg") || lowercaseURL.endsWith(".png") || lowercaseURL.endsWith(".gif") || lowercaseURL.endsWith(".bmp")){
                        // Image links open in a new WebViewFragment that is added, not replaced,
                        // over this one, so Back pops it and returns to the current page with its
                        // state intact.
                        WebViewFragment viewFragment = new WebViewFragment();
                        viewFragment.setContent(WebViewFragment.Content.showURLContent(url));
                        getFragmentManager().beginTransaction().add(((DrawerActivity) getActivity()).getContentFragmentFrameLayoutResourceID(), viewFragment).addToBackStack(null).commit();

                    }else if(url != null && url.startsWith("mailto:")){
                        // mailto links go to whichever app handles ACTION_VIEW for them. If no app
                        // can handle it, startActivity throws ActivityNotFoundException, which
                        // this code does not catch.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else if(url != null && url.startsWith("tel:")){
                        // ACTION_DIAL opens the dialer with the number filled in; the user still
                        // has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }else {
                        // Every other http or https link opens as a URL content page in a new
                        // fragment stacked the same way as images.
                        WebViewFragment viewFragment = new WebViewFragment();
                        viewFragment.setContent(WebViewFragment.Content.showURLContent(url));
                        getFragmentManager().beginTransaction().add(((DrawerActivity) getActivity()).getContentFragmentFrameLayoutResourceID(), viewFragment).addToBackStack(null).commit();
                    }
                    
                    // Returning true stops this WebView from also navigating to the link that the
                    // app has just handled.
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows BaseFragment's loading indicator with an empty message while each page
                // loads.
                superShowLoadingMessage("");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                superHideLoadingMessage();
                // The scroll is restored only after the page has finished loading, since scrolling
                // before the content has height would have no effect.
                if(restoreScrollY > 0) {
                    view.scrollTo(0, restoreScrollY);
                    restoreScrollY = 0;
                }
                // From here on, link taps are intercepted by the branches above.
                hasFinishedLoading = true;
            }

        });


        // Serves the page's file inputs. On Lollipop and later the WebView calls
        // onShowFileChooser. The openFileChooser overloads carry no @Override because older
        // WebView versions look them up by name.
        webView.setWebChromeClient(new WebChromeClient() {

            // Older single-argument callback. It keeps the Uri callback and starts an image-only
            // chooser through the activity, tagged FILECHOOSER_RESULTCODE.
            public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
                _uploadValueCallback = uploadMsg;
                Intent i = new Intent( Intent.ACTION_GET_CONTENT );
                i.addCategory( Intent.CATEGORY_OPENABLE );
                i.setType( "image/*" );
                getActivity().startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );

            }

            // Same flow, but it allows any file type. The acceptType the page asks for is not
            // used.
            public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
                _uploadValueCallback = uploadMsg;
                Intent i = new Intent( Intent.ACTION_GET_CONTENT );
                i.addCategory( Intent.CATEGORY_OPENABLE );
                i.setType( "*/*" );
                getActivity().startActivityForResult( Intent.createChooser( i, "File Browser" ), FILECHOOSER_RESULTCODE );

            }

            // Same flow as the image-only chooser; acceptType and capture are not used.
            public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture ) {
                _uploadValueCallback = uploadMsg;
                Intent i = new Intent( Intent.ACTION_GET_CONTENT );
                i.addCategory( Intent.CATEGORY_OPENABLE );
                i.setType( "image/*" );
                getActivity().startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );

            }

            // for Lollipop 5.0+
            @Override
            @SuppressLint("NewApi")
            public boolean onShowFileChooser( WebView webView, ValueCallback<Uri[]> filePathCb, WebChromeClient.FileChooserParams fileChooserParams ) {
                // A request that is still waiting is answered with null before being replaced, so
                // the WebView is never left holding an unanswered callback.
                if( uploadValueCallback != null ) {
                    uploadValueCallback.onReceiveValue( null );
                    uploadValueCallback = null;
                }

                uploadValueCallback = filePathCb;

                // FileChooserParams turns the input's accept types and multiple flag into a
                // ready-made intent.
                Intent intent = fileChooserParams.createIntent();

                try {
                    // Started from the fragment, not the activity, so the result returns to this
                    // fragment's onActivityResult with REQUEST_SELECT_FILE.
                    startActivityForResult( intent, REQUEST_SELECT_FILE );
                } catch( ActivityNotFoundException e ) {
                    // If no app can pick files, the callback is dropped and false is returned,
                    // which tells the WebView that no chooser was shown.
                    uploadValueCallback = null;
                    Toast.makeText(getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }

        });

        // Assigned after the client is installed, but app is only read inside link taps, which
        // can't happen until later.
        app = (App)getActivity().getApplicationContext();

        // Because of setRetainInstance(true), fields already survive activity recreation. The
        // bundle restores content and scroll position when this instance itself is rebuilt.
        if(savedInstanceState != null) {
            content = (Content)savedInstanceState.getSerializable("content");
            restoreScrollY = savedInstanceState.getInt("scrollY");
        }

        return view;
    }


    /**
     * Kept as fields so loadContent can show or hide them for each content type.
     */
    MenuItem editMenuItem;
    MenuItem addToCalendarMenuItem;
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clears items that the activity or earlier fragments added, so only this fragment's menu
        // shows.
        menu.clear();

        //inflate the menu
        inflater.inflate(R.menu.menu_web_view, menu);

        // Edit acts only on CONTACT content and opens the contact's edit form in a new fragment in
        // R.id.detailFrameLayout. loadContent hides this item whenever content is null, so content
        // is set whenever it can be clicked.
        editMenuItem = menu.findItem(R.id.action_edit);
        editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(content.getContentType()) {
                    case CONTACT:
                        {
                            WebViewFragment viewFragment = new WebViewFragment();
                            viewFragment.setContent(Content.editContactContent(content.getContact()));
                            getFragmentManager().beginTransaction().add(R.id.detailFrameLayout, viewFragment).addToBackStack(null).commit();
                        }
                        break;
                    default:
                        break;
                }

                return true;
            }
        });

        // The action_evaluate item serves as add-to-calendar. loadContent makes it visible only
        // for SCHEDULE_ITEM content in the SHOW context.
        addToCalendarMenuItem = menu.findItem(R.id.action_evaluate);
        addToCalendarMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(content.getContentType()) {
                    case SCHEDULE_ITEM: {
                        // create a final copy of the selected program item so that it can be accessed within the asynchronous calendar add methods
                        final ProgramItem programItem = content.getProgramItem();

                        // ask if they really want to add the event to their calendar
                        new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.add_to_calendar_dialog_message)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Prefills a calendar insert screen with the item's title and its
                                // start time in milliseconds since the epoch (Date.getTime); the
                                // event is saved only if the user confirms it in the calendar app.
                                Intent calIntent = new Intent(Intent.ACTION_INSERT);
                                calIntent.setType("vnd.android.cursor.item/event");
                                calIntent.putExtra(CalendarContract.Events.TITLE, programItem.getTitle());
                                calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                        programItem.getDate().getTime());

                                getActivity().startActivity(calIntent);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                    }
                    default:
                    break;
                }

                return true;
            }
        });

        // Menu items now exist, so loadContent may run in full from here on.
        fullyInitialized = true;

        // A content height of 0 means nothing has been rendered, for example when setContent ran
        // before the menu existed and returned early. When the menu is rebuilt over a page that is
        // already showing, this skips a reload.
        if(webView.getContentHeight() <= 0)  //means we haven't figured out the correct current URL yet...
            loadContent();
    }


    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Content is written with Java serialization, so every model object it holds must be
        // Serializable too, or writing the bundle throws.
        outState.putSerializable("content", content);  //save the content so that it can be loaded onCreate..
        // computeScroll brings any scroll that is still animating up to date before getScrollY is
        // read.
        webView.computeScroll();
        outState.putInt("scrollY", webView.getScrollY());
        Log.d(App.DEBUG_TAG, "scroll: (" + webView.getScrollX() + ", " + webView.getScrollY() + ")");
    }


    @Override
    public void onDestroy() {
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    //endregion


    //region Life Cycle / Content Loading Methods(s)

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent intent ) {
        // Picks the result path that matches the callback the chooser set: the Uri-array callback
        // on Lollipop and later, the single-Uri callback before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(requestCode == REQUEST_SELECT_FILE) {
                if (uploadValueCallback != null) {
                    // parseResult gives null when the pick is cancelled or empty, which tells the
                    // page that no file was chosen.
                    uploadValueCallback.onReceiveValue( WebChromeClient.FileChooserParams.parseResult( resultCode, intent ) );
                    uploadValueCallback = null;
                }
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE)
            {
                if (null == this._uploadValueCallback) return;
                // A cancelled pick or a missing intent sends null. For example, RESULT_CANCELED
                // yields null even if intent has data.
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                _uploadValueCallback.onReceiveValue(result);
                _uploadValueCallback = null;
            }
            else{
                // On older devices, any other request code that reaches this fragment shows a
                // failure toast.
                Toast.makeText(getActivity().getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public View mainContentView() {
        // Searches the activity's whole view tree for main_view rather than just this fragment's
        // own view.
        return getActivity().findViewById(R.id.main_view);  //fragment_web_view
    }

    /**
     * The last URL built by loadContent. The link handler compares taps against it to leave
     * same-page navigation to the WebView.
     */
    @Nullable private String currentURL;
    @Override
    public void loadContent() {
        if(fullyInitialized) {  //avoid the case where loadContent is called before fragment is fully created; means that we cannot hide views below.. gotta wait until nav items are created until we can

            // Both items are hidden first and shown again below only for the content that supports
            // them, so a previous page's items don't carry over.
            editMenuItem.setVisible(false);
            addToCalendarMenuItem.setVisible(false);

            if(content != null) {
                String baseURL = Configuration.getAPIBaseURL();

                // Stays empty for combinations no case fills, such as SCHEDULE_ITEM with EDIT. new
                // URL("") then throws MalformedURLException, which is logged, and loadUrl still
                // runs with empty headers.
                String url = "";

                switch (content.getContentType()) {
                    // URL, DOCUMENT and LOCATION use their URL as given. EVENT, NEWSLETTER_ISSUE
                    // and ORGANIZATION join the base URL and a relative content URL with "/".
                    case URL:
                        url = content.getUrl();
                        break;
                    case DOCUMENT: {
                        Document document = content.getDocument();
                        url = document.getContentURL();
                        break;
                    }
                    case EVENT: {
                        Event event = content.getEvent();
                        // With a base B and an event content URL "events/5.html", the result is B
                        // + "/events/5.html".
                        url = baseURL + "/" + event.getContentURL();
                        break;
                    }
                    case SCHEDULE_ITEM: {
                        ProgramItem programItem = content.getProgramItem();
                        switch(content.getContext()) {
                            case SHOW:
                                // For a program with canonical ID 7 and an item with canonical ID
                                // 42, this builds B + "/api/programs/7/schedule/42.html".
                                url = baseURL + "/api/programs/" + Integer.toString(programItem.getProgramItemSection().getProgram().getCanonicalID()) + "/schedule/" + Integer.toString(programItem.getCanonicalID()) + ".html";
                                // Add-to-calendar is offered only in the SHOW context, not on the
                                // evaluation form.
                                addToCalendarMenuItem.setVisible(true);
                                break;
                            case EVALUATE:
                                url = baseURL + "/api/schedule/" + Integer.toString(programItem.getCanonicalID()) + "/evaluate.html";
                                break;
                            case EDIT:
                                break;
                        }
                        break;
                    }
                    case NEWS_ITEM: {
                        NewsItem newsItem = content.getNewsItem();
                        // News URLs are keyed by getId, where the other types use a canonical ID.
                        url = baseURL + "/api/news/" + Integer.toString(newsItem.getId()) + ".html";
                        break;
                    }
                    case PUSH_NOTIFICATION: {
                        PushNotification pushNotification = content.getPushNotification();
                        url = baseURL + "/api/notifications/" + Integer.toString(pushNotification.getCanonicalID()) + ".html";
                        break;
                    }
                    case CONTACT:
                        {
                            Contact contact = content.getContact();
                            switch(content.getContext()) {
                                case SHOW:
                                    url = baseURL + "/api/contacts/" + Integer.toString(contact.getCanonicalID()) + ".html";
                                    // The edit action appears only for contacts the server marks
                                    // as editable.
                                    if(contact.getCanEdit())
                                        editMenuItem.setVisible(true);
                                    break;
                                case EDIT:
                                    url = baseURL + "/api/contacts/" + Integer.toString(contact.getCanonicalID()) + "/edit.html";
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case NEWSLETTER_ISSUE: {
                        NewsletterIssue newsletterIssue = content.getNewsletterIssue();
                        url = baseURL + "/" + newsletterIssue.getContentURL();
                        break;
                    }
                    case ORGANIZATION: {
                        Organization organization = content.getOrganization();
                        url = baseURL + "/" + organization.getContentURL();
                        break;
                    }
                    case LOCATION: {
                        Location location = content.getLocation();
                        url = location.getContentURL();
                        break;
                    }
                }

                // Recorded before loading, so the link handler already knows this page when its
                // first redirects or same-page links arrive.
                currentURL = url;

                HashMap<String, String> headers = new HashMap<String, String>();

                //sniff jars cookies and, if present, include in the headers for this url..
                ClearableCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(getActivity()));

                try {
                    URL parsedURL = new URL(url);
                    String host = parsedURL.getHost();

                    // Local file URLs get no cookies and no token.
                    if(!parsedURL.getProtocol().equals("file")) {
                        // OkHttp's loadForRequest returns only the stored cookies whose domain and
                        // path match this URL.
                        List<Cookie> cookies = cookieJar.loadForRequest(HttpUrl.get(parsedURL));

                        // Builds a Cookie header value. For cookies a=1 and b=2 it gives "a=1;
                        // b=2; ", with a trailing separator.
                        StringBuilder cookieStringBuilder = new StringBuilder();
                        for (Cookie cookie : cookies) {
                            cookieStringBuilder.append(cookie.name());
                            cookieStringBuilder.append("=");
                            cookieStringBuilder.append(cookie.value());
                            cookieStringBuilder.append("; ");
                            // The web view's store takes one cookie per call.
                            CookieManager.getInstance().setCookie(host, cookie.name() + "=" + cookie.value());
                        }
                        // Kept in a field; it holds the header from the most recent load.
                        cookieString = cookieStringBuilder.toString();

                        CookieManager cookieManager = CookieManager.getInstance();
                        // The cookies also went into the WebView's own store for the host above, so
                        // later requests from the page carry them, not just this first load.

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Writes the cookies to persistent storage. CookieSyncManager does the
                            // same job on versions before Lollipop.
                            cookieManager.flush();
                        } else {
                            CookieSyncManager.getInstance().sync();
                        }

                        // Sent as a header as well, so the very first request carries the cookies
                        // whether or not the cookie store has caught up.
                        headers.put("Cookie", cookieString);

                        // The token is added only when it is non-empty and the URL is on the API
                        // host, so it never goes to other sites the content links to.
                        if(!UserAgentInterceptorWithToken.getToken().equals("") && isAPIURL(parsedURL)) {
                            headers.put("Authentication-token", UserAgentInterceptorWithToken.getToken());
                        }
                    }
                } catch (MalformedURLException e) {
                    // On failure, headers stay empty and the page still loads without cookies or
                    // token.
                    Log.e(App.DEBUG_TAG, "Error: unable to load cookies for url " + url);
                    e.printStackTrace();
                }

                webView.loadUrl(url, headers);
                // Transparent background lets the layout behind show through instead of the
                // WebView's default white.
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Matches on scheme and host only, both ignoring case; port and path are not compared. An http
     * URL on the API host fails when the base URL uses https.
     */
    private static boolean isAPIURL(URL url) {
        try {
            URL apiURL = new URL(Configuration.getAPIBaseURL());
            return url.getProtocol().equalsIgnoreCase(apiURL.getProtocol())
                    && url.getHost().equalsIgnoreCase(apiURL.getHost());
        } catch (MalformedURLException e) {
            // If the configured base URL can't be parsed, no URL counts as an API URL, so the
            // token is never sent.
            return false;
        }
    }

    /**
     * Wrappers let the anonymous WebViewClient reach BaseFragment's loading-message methods.
     */
    public void superShowLoadingMessage(String message) { super.showLoadingMessage(message); }
    public void superHideLoadingMessage() { super.hideLoadingMessage(); }

    /**
     * Loads at once when the fragment is ready. Otherwise loadContent returns early, and
     * onCreateOptionsMenu loads the content later.
     */
    public void setContent(@Nullable Content content) {
        this.content = content;

        //assumes that this fragment is currently displayed..
        loadContent();
    }
    //endregion


    //region Helper Class(es)
    public static class Content implements Serializable {

        /**
         * loadContent reads the context only for SCHEDULE_ITEM and CONTACT; other content types
         * ignore it.
         */
        public enum Context {
            SHOW,
            EDIT,
            EVALUATE
        }

        /**
         * Selects which payload field loadContent reads and how it builds the page URL.
         */
        public enum ContentType {
            URL,
            DOCUMENT,
            EVENT,
            SCHEDULE_ITEM,
            NEWS_ITEM,
            PUSH_NOTIFICATION,
            CONTACT,
            NEWSLETTER_ISSUE,
            ORGANIZATION,
            LOCATION
        }

        /**
         * Each factory sets the type, the context and exactly one payload field, leaving the rest
         * null, so a getter for another type returns null.
         */
        @Nullable private ContentType contentType;
        @Nullable private Context context;
        @Nullable private String url;
        @Nullable private Document document;
        @Nullable private Event event;
        @Nullable private ProgramItem programItem;
        @Nullable private NewsItem newsItem;
        @Nullable private PushNotification pushNotification;
        @Nullable private Contact contact;
        @Nullable private NewsletterIssue newsletterIssue;
        @Nullable private Organization organization;
        @Nullable private Location location;

        /**
         * Used by the link handler for images and general links; the URL is loaded as given.
         */
        public static Content showURLContent(String url) {
            return new Content(
                ContentType.URL,
                Context.SHOW,
                url,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            );
        }

        public static Content showDocumentContent(Document document) {
            return new Content(
                ContentType.DOCUMENT,
                Context.SHOW,
                null,
                document,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            );
        }

        public static Content showEventContent(Event event) {
            return new Content(
                ContentType.EVENT,
                Context.SHOW,
                null,
                null,
                event,
                null,
                null,
                null,
                null,
                null,
                null,
                null
            );
        }

        public static Content showScheduleItemContent(ProgramItem programItem) {
            return new Content(
                ContentType.SCHEDULE_ITEM,
                Context.SHOW,
                null,
                null,
                null,
                programItem,
                null,
                null,
                null,
                null,
                null,
                null
            );
        }

        public static Content showNewsItemContent(NewsItem newsItem) {
            return new Content(
                ContentType.NEWS_ITEM,
                Context.SHOW,
                null,
                null,
                null,
                null,
                newsItem,
                null,
                null,
                null,
                null,
                null
            );
        }

        public static Content showPushNotificationContent(PushNotification pushNotification) {
            return new Content(
                ContentType.PUSH_NOTIFICATION,
                Context.SHOW,
                null,
                null,
                null,
                null,
                null,
                pushNotification,
                null,
                null,
                null,
                null
            );
        }

        public static Content showContactContent(Contact contact) {
            return new Content(
                ContentType.CONTACT,
                Context.SHOW,
                null,
                null,
                null,
                null,
                null,
                null,
                contact,
                null,
                null,
                null
            );
        }

        /**
         * The same contact as showContactContent, but the EDIT context makes loadContent open the
         * "/edit.html" form instead of the profile page.
         */
        public static Content editContactContent(Contact contact) {
            return new Content(
                ContentType.CONTACT,
                Context.EDIT,
                null,
                null,
                null,
                null,
                null,
                null,
                contact,
                null,
                null,
                null
            );
        }

        public static Content showNewsletterIssueContent(NewsletterIssue newsletterIssue) {
            return new Content(
                ContentType.NEWSLETTER_ISSUE,
                Context.SHOW,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                newsletterIssue,
                null,
                null
            );
        }

        public static Content showOrganizationContent(Organization organization) {
            return new Content(
                ContentType.ORGANIZATION,
                Context.SHOW,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                organization,
                null
            );
        }

        public static Content showLocationContent(Location location) {
            return new Content(
                ContentType.LOCATION,
                Context.SHOW,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                location
            );
        }

        /**
         * Private so that content is created only through the factories, each of which pairs a
         * type with its matching payload.
         */
        private Content(
            ContentType contentType,
            Context context,
            @Nullable String url,
            @Nullable Document document,
            @Nullable Event event,
            @Nullable ProgramItem programItem,
            @Nullable NewsItem newsItem,
            @Nullable PushNotification pushNotification,
            @Nullable Contact contact,
            @Nullable NewsletterIssue newsletterIssue,
            @Nullable Organization organization,
            @Nullable Location location
        ) {
            this.contentType = contentType;
            this.context = context;
            this.url = url;
            this.document = document;
            this.event = event;
            this.programItem = programItem;
            this.newsItem = newsItem;
            this.pushNotification = pushNotification;
            this.contact = contact;
            this.newsletterIssue = newsletterIssue;
            this.organization = organization;
            this.location = location;
        }

        @Nullable public ContentType getContentType() {
            return contentType;
        }

        @Nullable public Context getContext() { return context; }

        @Nullable public String getUrl() {
            return url;
        }

        @Nullable public Document getDocument() {
            return document;
        }

        @Nullable public Event getEvent() {
            return event;
        }

        @Nullable public ProgramItem getProgramItem() {
            return programItem;
        }

        @Nullable public NewsItem getNewsItem() {
            return newsItem;
        }

        @Nullable public PushNotification getPushNotification() {
            return pushNotification;
        }

        @Nullable public Contact getContact() {
            return contact;
        }

        @Nullable public NewsletterIssue getNewsletterIssue() {
            return newsletterIssue;
        }

        @Nullable public Organization getOrganization() {
            return organization;
        }

        @Nullable public Location getLocation() {
            return location;
        }
    }
    //endregion


    //region Upload Handling
    private static final int FILECHOOSER_RESULTCODE   = 1;
    public static final int REQUEST_SELECT_FILE = 100;

    private ValueCallback<Uri> _uploadValueCallback;
    public ValueCallback<Uri[]> uploadValueCallback;
    //endregion


    //region Cookies
    private String cookieString = "";
    //endregion
}

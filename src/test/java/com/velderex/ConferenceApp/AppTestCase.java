package com.velderex.ConferenceApp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Providers.RemoteContentProvider;

import conferenceapi.ConferenceApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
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
    protected final Configuration shipped = Configuration.getInstance();

    @Before
    public void resetState() throws Exception {
        api = ConferenceApi.shared();
        // The shared server is emptied of earlier tests' sessions and changes.
        api.reset();
        // Each test starts without a session token.
        UserAgentInterceptorWithToken.setToken("");
        // Drops the singleton, so receivers registered by an earlier test's activities get nothing
        // from this test.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void restoreConfiguration() {
        // Pending layouts end with the test, so a late answer closing one of its windows finds none.
        shadowOf(Looper.getMainLooper()).idle();
        // Undoes configureTabs. This runs even when the test failed.
        ReflectionHelpers.setStaticField(Configuration.class, "instance", shipped);
    }

    /** Configures these tabs instead of the shipped ones, for the rest of the test. */
    protected static void configureTabs(final List<ConfigurationDefinition.TabDefinition> tabs) {
        // Only getTabDefinitions is overridden; every other method behaves as in Configuration
        // itself.
        ReflectionHelpers.setStaticField(Configuration.class, "instance", new Configuration() {
            @Override
            public List<ConfigurationDefinition.TabDefinition> getTabDefinitions(Context context) {
                return tabs;
            }
        });
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Waits at most 10 s, checking about every 20 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Runs the callbacks already posted to the main thread, so the condition sees the
            // answers that have arrived.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The answers come in on other threads; the sleep gives them time to post.
            Thread.sleep(20);
        }
        // Fails the test instead of hanging when the condition never holds.
        fail("condition not met in time");
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static RemoteContentProvider remote() {
        // A new provider on each call, aimed at the configured API base URL.
        return new RemoteContentProvider(app(), Configuration.getAPIBaseURL());
    }

    /** Starts the activity of a tab, as the drawer does. */
    protected static <T extends Activity> T open(ConfigurationDefinition.TabDefinition tab, Class<T> activityClass) {
        // setup runs the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(activityClass, tab.createIntent(app())).setup().get();
    }

    /** Logs in through the provider, as LoginDialog does, and waits for the answer. */
    protected static void logIn(String email, String password) throws Exception {
        // An array because the listener and the lambda can only change a final variable's
        // contents.
        final boolean[] answered = {false};
        // A failed login also ends the wait, so a wrong password does not time out. The caller
        // checks the outcome.
        remote().login(app(), email, password, new com.velderex.ConferenceApp.Providers.LoginProvider.LoginListener() {
            @Override
            public void onSuccess() {
                answered[0] = true;
            }

            @Override
            public void onFailure(com.velderex.ConferenceApp.Providers.Provider.Error error) {
                answered[0] = true;
            }
        });
        // The answer is posted to the main thread, and waitFor idles that thread.
        waitFor(() -> answered[0]);
    }

    /** The text of each row that the list's adapter makes. */
    protected static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Each row is made fresh with no recycled view. Spaces are collapsed so that "Anna "
            // plus "Jansen " reads as "Anna Jansen".
            rows.add(text(listView.getAdapter().getView(i, null, listView)).trim().replaceAll("\\s+", " "));
        }
        return rows;
    }

    protected static void clickRow(ListView listView, String row) {
        // Matches the first row whose whole text is equal to the given text.
        int position = rows(listView).indexOf(row);
        if (position < 0) {
            fail("no row " + row + " in " + rows(listView));
        }
        // The position doubles as the id, as the adapters' getItemId does.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        // Lets the click's posted work finish before the test checks its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown in the view and its children, joined by spaces. */
    protected static String text(View view) {
        // A hidden or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews, so their text counts too. The trailing space
            // separates neighbours.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Chooses an item of the activity's options menu, as a tap on it does. */
    protected static void selectMenuItem(Activity activity, int id) {
        // Idles first so the options menu is built and up to date.
        shadowOf(Looper.getMainLooper()).idle();
        // The flags argument 0 asks for no special handling of the action.
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web view shown last in the activity's window. */
    protected static WebView webView(Activity activity) {
        List<WebView> webViews = new ArrayList<>();
        collectWebViews(activity.getWindow().getDecorView(), webViews);
        // Depth-first order, so the last one found is the one added deepest or latest. Null when
        // the window has none.
        return webViews.isEmpty() ? null : webViews.get(webViews.size() - 1);
    }

    private static void collectWebViews(View view, List<WebView> webViews) {
        if (view instanceof WebView) {
            webViews.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWebViews(((ViewGroup) view).getChildAt(i), webViews);
            }
        }
    }

    protected static String loadedURL(Activity activity) {
        WebView webView = webView(activity);
        // Null when there is no web view, or when it has loaded nothing.
        return webView == null ? null : shadowOf(webView).getLastLoadedUrl();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        return text(latestDialog().getWindow().getDecorView());
    }
}

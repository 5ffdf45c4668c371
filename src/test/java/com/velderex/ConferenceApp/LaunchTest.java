/*
 * Follows an app launch. The launcher must start ContactsActivity for the first shipped tab, and
 * that screen must show the tab's title and a drawer listing both shipped tabs, each with an icon.
 * Without a session it must also show the error layout offering Log in.
 */
package com.velderex.ConferenceApp;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.velderex.ConferenceApp.Activities.ContactsActivity;
import com.velderex.ConferenceApp.Activities.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestCase {

    @Test
    public void launcherOpensTheFirstTabWithTheDrawer() throws Exception {
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Robolectric does not start the activity the launcher asks for, so the recorded intent is
        // taken here and built by hand.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), intent.getComponent().getClassName());

        final ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        assertEquals("Smoelenboek", activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        assertEquals(2, menu.size());
        assertEquals("Smoelenboek", menu.getItem(0).getTitle());
        assertEquals("Info", menu.getItem(1).getTitle());
        // A non-null icon shows that the tab's image name matched a drawable, since DrawerActivity
        // skips setIcon when the lookup returns 0.
        assertNotNull(menu.getItem(0).getIcon());
        assertNotNull(menu.getItem(1).getIcon());

        // Without a session the stand-in asks for a login.
        waitFor(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.errorActionButton)).getText().toString());
    }
}

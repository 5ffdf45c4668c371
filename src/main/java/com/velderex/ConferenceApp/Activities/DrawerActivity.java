/*
 * Builds the toolbar-and-drawer frame for tab screens. onCreate binds the toolbar as the action
 * bar, takes the title from the intent's "title" extra, and fills the navigation menu from the
 * configured tab list, which it keeps in a field. When a drawer tap reaches
 * onNavigationItemSelected, it finds the tab again by item id and starts that tab's intent, so the
 * menu ids must keep matching the list order. setDrawerToggle uses the toolbar and drawer fields,
 * so it must run after onCreate.
 */
package com.velderex.ConferenceApp.Activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.R;

import java.util.List;
import java.util.Locale;

/**
 * Base of the screens with a toolbar and a drawer that lists every configured tab. A subclass
 * sets its layout, holding R.id.toolbar, R.id.drawerLayout and R.id.navigation_view, before
 * calling onCreate.
 */
public abstract class DrawerActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private List<ConfigurationDefinition.TabDefinition> tabDefinitions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar = this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getIntent().getStringExtra("title"));

        drawerLayout = this.findViewById(R.id.drawerLayout);

        // One drawer entry per tab; the item id is the tab's index.
        tabDefinitions = Configuration.getInstance().getTabDefinitions(this);
        final Menu menu = ((NavigationView) this.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < tabDefinitions.size(); i++) {
            final ConfigurationDefinition.TabDefinition tabDefinition = tabDefinitions.get(i);
            // The order argument is also i, so the entries appear in the same order as the
            // configured tab list.
            final MenuItem menuItem = menu.add(Menu.NONE, i, i, tabDefinition.getTitle());
            // The image name is lowercased with Locale.ROOT, so the lookup gives the same result
            // under every device locale. getIdentifier returns 0 when no drawable has that name,
            // and the item then keeps no icon.
            final int iconID = getResources().getIdentifier(tabDefinition.getImage().toLowerCase(Locale.ROOT), "drawable", getPackageName());
            if (iconID != 0) {
                menuItem.setIcon(iconID);
            }
        }
    }

    public void setDrawerToggle() {
        final ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState makes the toggle's icon match whether the drawer is open or closed at this
        // moment.
        drawerToggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The item id is the index that onCreate gave the item, so it points straight into
        // tabDefinitions.
        startActivity(tabDefinitions.get(item.getItemId()).createIntent(this));
        drawerLayout.closeDrawers();
        return true;
    }

    public int getContentFragmentFrameLayoutResourceID() {
        return R.id.detailFrameLayout;
    }
}

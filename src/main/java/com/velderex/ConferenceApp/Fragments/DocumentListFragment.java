/*
 * Shows the documents of one of several display modes, chosen by tabs and sorted by category or
 * alphabetically from the options menu, and opens a tapped document either as a PDF through the
 * App or in one detail web view. Display modes arrive through setDisplayModes and are kept across
 * recreation in the saved instance state. A tab change, an order change, a local broadcast, a
 * swipe or onStart all lead into loadContent. It asks the selected mode's provider for documents
 * of that mode's type and hands the result to the adapter. The selectedTab field follows the
 * adapter's order and goes into each recorded statistic.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Adapters.DocumentListAdapter;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.DocumentProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

public class DocumentListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView documentsListView;
    private DocumentListAdapter documentListAdapter;
    private MenuItem orderCategorizedMenuItem;
    private MenuItem orderAlphabeticMenuItem;
    private TabLayout displayModeTabLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Tab positions index into this list; while it is null or empty, loadContent only stops a
     * running refresh.
     */
    @Nullable
    ArrayList<Document.DisplayMode> displayModes;
    /**
     * Holds "category" or "alphabetic" once updateDisplayOrder or loadContent has run; until then
     * it stays empty. It is passed to recordStatistic when a document is opened.
     */
    String selectedTab = "";
    /**
     * Fetched from Configuration in onCreateView; when it is null, opening a document records no
     * statistic.
     */
    @Nullable
    private StatisticProvider statisticProvider;


    /**
     * Registered only between onResume and onPause for the "contentAvailabilityChanged" local
     * broadcast; it reloads with the loading message and without forcing a reload.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Referesh content
            loadContent();
        }
    };

    // Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, so the order menu items stay null and
        // updateDisplayOrder does nothing.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The display order is stored in the adapter, so a new adapter per view means the chosen
        // order lasts only as long as the view.
        documentListAdapter = new DocumentListAdapter(getActivity());

        View view = inflater.inflate(R.layout.fragment_document_list, container, false);
        this.statisticProvider = Configuration.getInstance().getStatisticProvider(getActivity().getApplicationContext());
        displayModeTabLayout = (TabLayout) view.findViewById(R.id.displayModeTabLayout);
        // Selecting another tab changes getSelectedTabPosition, which loadContent uses to pick the
        // display mode; reselecting the same tab does nothing.
        displayModeTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadContent();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        documentsListView = (ListView) view.findViewById(R.id.documentsListView);
        documentsListView.setAdapter(documentListAdapter);
        documentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row is either a category header, which expands or collapses in place, or a
                // document; any other item type is ignored.
                DocumentListAdapter.Item item = (DocumentListAdapter.Item) parent.getItemAtPosition(position);
                if (item instanceof Document.Category) {
                    Document.Category category = (Document.Category) item;
                    documentListAdapter.toggleCategoryExpansion(category);
                } else if (item instanceof Document) {
                    Document document = (Document) item;
                    // A document without categories reports category ID 0 and an empty title; with
                    // several categories, only the first is reported.
                    int categoryID = 0;
                    Document.Category category = null;
                    if (document.getCategories().size() > 0) {
                        category = document.getCategories().get(0);
                        categoryID = category.getCanonicalID();
                    }
                    if (statisticProvider != null) {
                        statisticProvider.recordStatistic(getActivity(),
                                document.getCanonicalID(),
                                "protocol tab",
                                document.getDocumentType(),
                                categoryID,
                                selectedTab,
                                category != null ? category.getTitle() : "",
                                new StatisticProvider.RecordStatisticListener() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure(Provider.Error error) {
                                        Log.d("Error", "onFailure at saving a statistic: " + error.getMessage());
                                    }
                                }
                        );
                    }
                    // The check is on the URL suffix and ignores case, so "Agenda.PDF" goes to
                    // app.loadPDF while any other URL opens in a WebViewFragment.
                    if ( document.getContentURL().toLowerCase ().endsWith (".pdf" )) {
                        App app = (App) getActivity().getApplicationContext();
                        app.loadPDF( getActivity(), document.getContentURL());
                    }
                    else
                    {
                        // Close all detail fragements
                        FragmentManager fragmentManager = getFragmentManager();
                        // popBackStackImmediate runs synchronously, so the count drops on each
                        // pass; this leaves at most one detail fragment in detailFrameLayout.
                        while (fragmentManager.getBackStackEntryCount() > 0) {
                            fragmentManager.popBackStackImmediate();
                        }

                        // Show new detail
                        WebViewFragment fragment = new WebViewFragment();
                        fragment.setContent(WebViewFragment.Content.showDocumentContent(document));
                        // Adding to the back stack lets the next tap remove this detail with the
                        // loop above.
                        fragmentManager.beginTransaction().add(R.id.detailFrameLayout, fragment).addToBackStack(null).commit();
                    }

                }

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Restores the list stored in onSaveInstanceState; its tabs are built later, when
        // onCreateOptionsMenu calls updateDisplayModes.
        if (savedInstanceState != null) {
            displayModes = (ArrayList<Document.DisplayMode>) savedInstanceState.getSerializable("documentDisplayModes");
        }
        // This returns early if the menu has not been created yet; onCreateOptionsMenu calls it
        // again once the menu items exist.
        updateDisplayOrder();
        loadContent();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.display_order, menu);
        orderCategorizedMenuItem = menu.findItem(R.id.action_categorized);
        orderAlphabeticMenuItem = menu.findItem(R.id.action_alphabetic);
        // Both the menu items and the tab layout exist at this point, so icons and tabs can be
        // brought in line with the current state.
        updateDisplayOrder();
        updateDisplayModes();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("contentAvailabilityChanged"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are not handled while the
        // fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list may be null here, which the restore in onCreateView leaves unchanged.
        outState.putSerializable("documentDisplayModes", displayModes);
    }


    // MARK: - Actions
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Menu items are matched by identity with those found in onCreateOptionsMenu; after an
        // order change the icons are updated and the list is reloaded. Every item still goes on to
        // super.
        if (item == orderCategorizedMenuItem) {
            documentListAdapter.setDisplayOrder(DocumentListAdapter.DisplayOrder.CATEGORIZED);
            updateDisplayOrder();
            loadContent();
        } else if (item == orderAlphabeticMenuItem) {
            documentListAdapter.setDisplayOrder(DocumentListAdapter.DisplayOrder.ALPHABETIC);
            updateDisplayOrder();
            loadContent();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View mainContentView() {
        // Looked up in the activity's view hierarchy, not in the fragment's own view.
        return getActivity().findViewById(R.id.documentsListView);
    }

    @Override
    public void loadContent() {
        loadContent(true, false);
    }

    public void loadContent(boolean shouldShowLoadingMessage, boolean forceReload) {

        // There is no view before onCreateView or after it is destroyed, and the callbacks below
        // use views.
        if (getView() == null) {
            return;
        }
        // getSelectedTabPosition returns -1 when no tab is selected, which would be an invalid
        // index into displayModes.
        if (displayModes == null || displayModes.size() <= 0 || displayModeTabLayout == null
                || displayModeTabLayout.getSelectedTabPosition() < 0) {
            // Nothing is loaded, so a pull to refresh ends here.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Show loading indicator

        if (shouldShowLoadingMessage) {
            showLoadingMessage();

        }


        if (documentListAdapter.getDisplayOrder() == DocumentListAdapter.DisplayOrder.CATEGORIZED) {
            selectedTab = "category";
        } else {
            selectedTab = "alphabetic";
        }
        // Load content
        final Document.DisplayMode displayMode = displayModes.get(displayModeTabLayout.getSelectedTabPosition());
        // displayMode is captured as final, so the result is given to the adapter with the mode it
        // was requested for. Only that mode's document type is requested.
        final DocumentProvider provider = displayMode.getProvider();
        provider.getDocuments(getActivity(), forceReload, new String[]{displayMode.getDocumentType()},
                new DocumentProvider.GetDocumentsListener() {
                    @Override
                    public void onSuccess(Provider.ResultSet resultSet) {
                        hideLoadingMessage();
                        swipeRefreshLayout.setRefreshing(false);
                        documentListAdapter.setContent(resultSet, displayMode);
                    }

                    @Override
                    public void onFailure(Provider.Error error) {
                        // On failure showError takes over the content area; the swipe spinner is
                        // stopped in both outcomes.
                        showError(error, provider);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

    }

    // MARK: - Swipe to refresh
    @Override
    public void onRefresh() {
        // A pull to refresh forces the provider to reload instead of serving what it already
        // holds.
        loadContent(true, true);
    }

    // MARK: - Data

    private void updateDisplayOrder() {
        // Before onCreateOptionsMenu both items are null; it calls this method again.
        if ((orderCategorizedMenuItem == null) || (orderAlphabeticMenuItem == null)) {
            return;
        }

        if (documentListAdapter.getDisplayOrder() == DocumentListAdapter.DisplayOrder.CATEGORIZED) {
            orderCategorizedMenuItem.setIcon(R.drawable.order_categorized_selected);
            orderAlphabeticMenuItem.setIcon(R.drawable.order_alphabetic);
            selectedTab = "category";
        } else {

            orderCategorizedMenuItem.setIcon(R.drawable.order_categorized);
            orderAlphabeticMenuItem.setIcon(R.drawable.order_alphabetic_selected);
            selectedTab = "alphabetic";
        }

    }

    /**
     * Rebuilds every tab from displayModes. Only the first tab is added as selected, so later
     * loads start from position 0.
     */
    private void updateDisplayModes() {
        if (displayModeTabLayout == null || displayModes == null) {
            return;
        }

        // Remove existing
        displayModeTabLayout.removeAllTabs();

        // Add tabs
        boolean isSelected = true;
        for (Document.DisplayMode displayMode : displayModes) {
            TabLayout.Tab tab = displayModeTabLayout.newTab().setText(displayMode.getTitle());
            displayModeTabLayout.addTab(tab, isSelected);
            isSelected = false;
        }

        // Set typeface

        ViewGroup vg = (ViewGroup) displayModeTabLayout.getChildAt(0);
        // Goes into the TabLayout's first child, the row of tab views, and sets the regular
        // typeface on each TextView inside each tab.
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));
                }
            }
        }

        // Hide if only one
        if (displayModes.size() <= 1) {
            // With zero or one mode there is nothing to choose, so the tab bar is hidden.
            displayModeTabLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the modes, rebuilds the tabs and then reloads, so the list matches the newly
     * selected first tab.
     */
    public void setDisplayModes(@Nullable ArrayList<Document.DisplayMode> displayModes) {
        this.displayModes = displayModes;
        updateDisplayModes();
        // Force reload content
        loadContent();
    }

}

/*
 * Shows a searchable, filterable list of contacts or organizations that refreshes on swipe, with
 * one tab per display mode when more than one mode is configured. setContactDisplayModes must run
 * before the view is created, because onCreateView reads the modes list, and the first mode
 * supplies the provider. After recreation, the modes, the selected mode, the provider, the keyword
 * and the filters come back from the saved state. Search edits, tab changes, filter dialog
 * dismissal, filter reset, swipe, onStart, setProvider and a "contentAvailabilityChanged" local
 * broadcast all lead to loadContent, which queries the provider by the current mode's contact type
 * and hands the result to the adapter. Tapping a contact or organization opens its details in a
 * WebViewFragment, while tapping a category toggles its expansion.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Adapters.ContactListAdapter;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Dialogs.FiltersDialog;
import com.velderex.ConferenceApp.Models.Contact;
import com.velderex.ConferenceApp.Models.Filter;
import com.velderex.ConferenceApp.Models.Organization;
import com.velderex.ConferenceApp.Providers.ContactProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

public class ContactListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ContactListAdapter contactListAdapter;
    private ListView contactsListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SearchView searchView;
    private Button filtersButton;
    private Button resetFiltersButton;
    private TabLayout displayModeTabLayout;
    private MenuItem orderCategorizedMenuItem;
    private MenuItem orderAlphabeticMenuItem;

    private ContactProvider provider;
    /**
     * Modes handed in by setContactDisplayModes; the tab at position i stands for element i of
     * this list.
     */
    private ArrayList<ConfigurationDefinition.ContactDisplayMode> contactDisplayModes;
    /**
     * Must be an element of contactDisplayModes, because onSaveInstanceState stores its position
     * from indexOf and onCreate reads the mode back by that position.
     */
    private ConfigurationDefinition.ContactDisplayMode currentDisplayMode;
    private StatisticProvider statisticProvider;
    private App app;
	/**
	 * Sent with every provider query; replaced by the FiltersDialog result on dismiss, emptied by
	 * the reset button and restored from saved state.
	 */
	private ArrayList<Filter> filters = new ArrayList<>();
    /**
     * Either "category" or "alphabetic", kept in step with the adapter's order by
     * updateDisplayOrder and sent as a label with each contact-click statistic.
     */
    private String selectedTab = "category";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A recreated fragment is not handed its display modes again, so they and the selected
        // mode come back from the saved state.
        if (savedInstanceState != null) {
            contactDisplayModes = (ArrayList<ConfigurationDefinition.ContactDisplayMode>) savedInstanceState.getSerializable("contactDisplayModes");
            currentDisplayMode = contactDisplayModes.get(savedInstanceState.getInt("currentDisplayMode"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contactListAdapter = new ContactListAdapter(getActivity());
        // On a first creation this is the mode chosen by setContactDisplayModes; after recreation
        // it is the mode restored in onCreate.
        contactListAdapter.setDisplayMode(currentDisplayMode);

        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        statisticProvider = Configuration.getInstance().getStatisticProvider(getActivity().getApplicationContext());

        this.searchView = (SearchView) view.findViewById(R.id.searchView);
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only hides the keyboard, since onQueryTextChange has already loaded
                // results for the current text.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Reloads on every text change without the loading message, so the list follows
                // the typed keyword directly.
                loadContent(false);
                return true;
            }
        });
        // The search text field is an internal view of SearchView, looked up by its framework id
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
        searchPlate.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));

        filtersButton = (Button) view.findViewById(R.id.filtersButton);
        filtersButton.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));
        filtersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog starts from the current filters, and on dismiss the fragment takes
                // whatever list the dialog returns and reloads with it.
                final FiltersDialog filtersDialog = new FiltersDialog(getActivity(), filters);
				filtersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						filters = ((FiltersDialog) dialog).getFilters();
						loadContent();
					}
				});
                filtersDialog.setProvider(provider);
                filtersDialog.show();
            }
        });

        displayModeTabLayout = (TabLayout) view.findViewById(R.id.displayModeTabLayout);
        // With a single mode the tab bar is hidden and no tab listener is set, so the mode never
        // changes.
        if (contactDisplayModes.size() > 1) {
			for (ConfigurationDefinition.ContactDisplayMode contactDisplayMode : contactDisplayModes) {
				TabLayout.Tab tab = displayModeTabLayout.newTab();
				tab.setText(contactDisplayMode.getTitle());
				// The second argument selects the tab whose mode is current, so a restored mode
				// shows as selected.
				displayModeTabLayout.addTab(tab, contactDisplayMode == currentDisplayMode);
			}

			displayModeTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Tab positions match list indices because tabs were added in list order; the
					// mode's own provider replaces any provider set earlier through setProvider.
					currentDisplayMode = contactDisplayModes.get(tab.getPosition());
					provider = currentDisplayMode.getProvider();
					contactListAdapter.setDisplayMode(currentDisplayMode);
					loadContent();
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});
		}else{
            displayModeTabLayout.setVisibility(View.GONE);
        }

        // Apply the regular typeface to the text views inside each tab
        ViewGroup tabGroup = (ViewGroup) displayModeTabLayout.getChildAt(0);
        // Expects the TabLayout's first child to hold one ViewGroup per tab; when no tabs were
        // added the loop body does not run.
        for (int i = 0; i < tabGroup.getChildCount(); i++) {
            ViewGroup tabContainer = (ViewGroup) tabGroup.getChildAt(i);

            for (int j = 0; j < tabContainer.getChildCount(); j++) {
                View tabChild = tabContainer.getChildAt(j);
                if (tabChild instanceof TextView) {
                    ((TextView) tabChild).setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));
                }
            }
        }

        resetFiltersButton = (Button) view.findViewById(R.id.resetFiltersButton);
        resetFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empties the shared list in place; the reload then hides this button, since
                // filters.size() is 0.
                filters.clear();
                loadContent();
            }
        });

        contactsListView = (ListView) view.findViewById(R.id.contactsListView);
        contactsListView.setAdapter(contactListAdapter);
        contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Category rows only expand or collapse inside the adapter; only contact and
                // organization rows open a detail view.
                ContactListAdapter.Item item = (ContactListAdapter.Item) adapterView.getItemAtPosition(position);
                if (item instanceof Contact.Category) {
                    Contact.Category category = (Contact.Category) item;
                    contactListAdapter.toggleContactCategoryExpansion(category);
                } else if (item instanceof Organization.Category) {
                    Organization.Category category = (Organization.Category) item;
                    contactListAdapter.toggleOrganizationCategoryExpansion(category);
                } else if (item instanceof Contact) {
                    Contact contact = (Contact) item;
                    Log.d("ark", "onItemClick: " + contact.getTitle() + "    ----    " + selectedTab);
                    // A statistic is recorded only when the configuration returned a statistic
                    // provider; opening the details does not depend on it.
                    if (statisticProvider != null) {
                        Log.d("ark", "onItemClick: " + contact.getTitle() + "    ----    " + selectedTab);
                        // The statistic uses the first category of the contact, or category ID 0 and
                        // an empty name for a contact with no categories.
                        Contact.Category category = contact.getCategories().isEmpty() ? null : contact.getCategories().get(0);
                        int categoryID = category != null ? category.getCanonicalID() : 0;
                        // For example, a contact whose first category has canonical ID 7 and the
                        // name "Speakers", clicked in alphabetic order, sends 7, "alphabetic" and
                        // "Speakers". Failures are only logged.
                        statisticProvider.recordStatistic(getActivity(), contact.getCanonicalID(), "contacts tab", "contact", categoryID, selectedTab, category != null ? category.getName() : "", new StatisticProvider.RecordStatisticListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(Provider.Error error) {
                                Log.d("Error", "onFailure at saving a statistic: " + error.getMessage());
                            }
                        });
                    }

                    final FragmentManager fragmentManager = getFragmentManager();
                    // Pops every back stack entry at once, so the new detail fragment replaces any
                    // earlier detail chain instead of stacking on top of it.
                    while (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStackImmediate();
                    }

                    final WebViewFragment webViewFragment = new WebViewFragment();
                    webViewFragment.setContent(WebViewFragment.Content.showContactContent(contact));

                    // The detail is added on the back stack, so Back removes it from
                    // detailFrameLayout.
                    fragmentManager.beginTransaction().add(R.id.detailFrameLayout, webViewFragment).addToBackStack(null).commit();
                } else if (item instanceof Organization) {
                    Organization organization = (Organization) item;

                    final FragmentManager fragmentManager = getFragmentManager();
                    while (fragmentManager.getBackStackEntryCount() > 0) {
                        fragmentManager.popBackStackImmediate();
                    }

                    final WebViewFragment webViewFragment = new WebViewFragment();
                    webViewFragment.setContent(WebViewFragment.Content.showOrganizationContent(organization));

                    fragmentManager.beginTransaction().add(R.id.detailFrameLayout, webViewFragment).addToBackStack(null).commit();
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(this);

        app = (App) getActivity().getApplicationContext();

        if (savedInstanceState != null) {
            // Overrides the provider taken from the modes, so the provider in use before
            // recreation is the one that is queried again.
            provider = (ContactProvider) savedInstanceState.getSerializable("provider");

            final String keyword = savedInstanceState.getString("keyword");
            if (keyword != null) {
                // Submitting the query fires onQueryTextChange, which loads before the saved
                // filters are restored below; the loadContent call after this block then runs the
                // query again with the restored filters.
                searchView.setQuery(keyword, true);
                searchView.clearFocus();
            }

			final ArrayList<Filter> filters = (ArrayList<Filter>) savedInstanceState.getSerializable("filters");
			if (filters != null) {
				this.filters = filters;
			}
        }

        // Loads as soon as the views exist; loadContent returns early while provider or view is
        // missing, so earlier calls from setContactDisplayModes or setProvider do nothing.
        loadContent();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.display_order, menu);
        // Kept so onOptionsItemSelected can match items by identity and updateDisplayOrder can
        // swap their icons.
        orderCategorizedMenuItem = menu.findItem(R.id.action_categorized);
        orderAlphabeticMenuItem = menu.findItem(R.id.action_alphabetic);
        // Sets the icons to the adapter's current order, which may have been chosen before the
        // menu existed.
        updateDisplayOrder();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so broadcasts sent while the fragment is
        // paused do not trigger a reload.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("contentAvailabilityChanged"));
        getView().requestFocus();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("provider", provider);
        outState.putSerializable("contactDisplayModes", contactDisplayModes);
        // Stores a position rather than the mode object; onCreate looks the mode up in the
        // restored list.
        outState.putInt("currentDisplayMode", contactDisplayModes.indexOf(currentDisplayMode));
        // An empty search box is saved as an empty string, which the restore path still sets as
        // the query.
        outState.putString("keyword", searchView.getQuery().toString());
        outState.putSerializable("filters", filters);
    }

    @Override
    public View mainContentView() {
        return getActivity().findViewById(R.id.contactsListView);
    }

    @Override
    public void loadContent() {
        loadContent(true);
    }

    public void loadContent(boolean shouldShowLoadingMessage) {
        // A call without a provider or before the view exists does nothing, and this also covers
        // the callbacks that run before onCreateView.
        if (provider == null) return;
        if (getView() == null) return;

        if (shouldShowLoadingMessage) {
            showLoadingMessage();
        }
		// The reset button shows only while at least one filter is active.
		resetFiltersButton.setVisibility(filters.size() > 0 ? View.VISIBLE : View.GONE);
        final String keyword = searchView.getQuery().toString();

        // The current mode's contact type picks the query; both branches pass the same keyword and
        // filters, and each callback stops the swipe spinner whether the query succeeds or fails.
        switch (currentDisplayMode.getContactType()) {
            case CONTACTS: {
				provider.getContacts(getActivity(), false, keyword, filters, new ContactProvider.GetContactsListener() {
                    @Override
                    public void onSuccess(Provider.ResultSet resultSet) {
                        hideLoadingMessage();
                        swipeRefreshLayout.setRefreshing(false);

                        final ArrayList<Contact> contacts = resultSet.getContacts();
                        // Replaces the adapter's contacts with the full result set rather than
                        // appending to it.
                        contactListAdapter.setContacts(contacts);
                    }

                    @Override
                    public void onFailure(Provider.Error error) {
                        showError(error, provider);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
            break;
            case ORGANIZATIONS: {
				provider.getOrganizations(getActivity(), false, keyword, filters, new ContactProvider.GetContactsListener() {
                    @Override
                    public void onSuccess(Provider.ResultSet resultSet) {
                        hideLoadingMessage();
                        swipeRefreshLayout.setRefreshing(false);

                        final ArrayList<Organization> organizations = resultSet.getOrganizations();
                        // Replaces the adapter's organizations with the full result set rather
                        // than appending to it.
                        contactListAdapter.setOrganizations(organizations);
                    }

                    @Override
                    public void onFailure(Provider.Error error) {
                        showError(error, provider);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
            break;
        }
    }

    @Override
    public void onRefresh() {
        loadContent();
    }

    /**
     * Replaces the provider and reloads at once; a later tab selection swaps it for that mode's
     * provider.
     */
    public void setProvider(ContactProvider provider) {
        this.provider = provider;
        loadContent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are compared by identity with the stored items; the super call still runs for
        // every item.
        if (item == orderCategorizedMenuItem) {
            contactListAdapter.setDisplayOrder(ConfigurationDefinition.ContactDisplayMode.Order.CATEGORIZED);
            updateDisplayOrder();
        } else if (item == orderAlphabeticMenuItem) {
            contactListAdapter.setDisplayOrder(ConfigurationDefinition.ContactDisplayMode.Order.ALPHABETIC);
            updateDisplayOrder();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list must hold at least one mode, since the first element becomes current and supplies
     * the provider.
     */
    public void setContactDisplayModes(@NonNull ArrayList<ConfigurationDefinition.ContactDisplayMode> contactDisplayModes) {
        this.contactDisplayModes = contactDisplayModes;
        currentDisplayMode = contactDisplayModes.get(0);
        provider = currentDisplayMode.getProvider();
        loadContent();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContent();
        }
    };

    private void updateDisplayOrder() {
        // The menu items exist only after onCreateOptionsMenu; earlier calls return, and
        // onCreateOptionsMenu syncs the icons itself.
        if(orderCategorizedMenuItem==null||orderAlphabeticMenuItem==null){
            return;
        }

        // Any order other than CATEGORIZED is shown as alphabetic.
        if(contactListAdapter.getDisplayOrder()== ConfigurationDefinition.ContactDisplayMode.Order.CATEGORIZED){
            orderCategorizedMenuItem.setIcon(R.drawable.order_categorized_selected);
            orderAlphabeticMenuItem.setIcon(R.drawable.order_alphabetic);
            selectedTab = "category";
        }else{
            orderCategorizedMenuItem.setIcon(R.drawable.order_categorized);
            orderAlphabeticMenuItem.setIcon(R.drawable.order_alphabetic_selected);
            selectedTab = "alphabetic";
        }
    }
}

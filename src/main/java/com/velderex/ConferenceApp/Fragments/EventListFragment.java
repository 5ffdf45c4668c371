/*
 * Shows the events of an EventProvider in a list and opens a tapped event in a single detail web
 * view, after clearing every earlier detail from the back stack. The provider is set through
 * setProvider, saved as a Serializable in the instance state and restored in onCreateView.
 * loadContent does nothing until both the provider and the view exist. Loads come from onStart,
 * setProvider, a local broadcast while the fragment is resumed, and swipe to refresh, which forces
 * a reload without the loading message.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velderex.ConferenceApp.Adapters.EventListAdapter;
import com.velderex.ConferenceApp.Models.Event;
import com.velderex.ConferenceApp.Providers.EventProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

public class EventListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    // Views
    private ListView eventListView;
    private EventListAdapter eventListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Null until setProvider is called or the provider is restored from saved state; while it is
     * null, no load happens.
     */
    private EventProvider provider;

    /**
     * Registered only between onResume and onPause; each "contentAvailabilityChanged" broadcast
     * reloads with the loading message and without forcing a reload.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_event_list, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Event list view
        eventListAdapter = new EventListAdapter(getActivity());
        eventListView = (ListView) view.findViewById(R.id.eventListView);
        eventListView.setAdapter(eventListAdapter);
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event is taken from the adapter by position, since every row is an event.
                Event event = eventListAdapter.getItem(position);

                // Close all detail fragements
                FragmentManager fragmentManager = getFragmentManager();
                // Popping synchronously until the stack is empty leaves at most one event detail
                // in detailFrameLayout.
                while (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                }

                // Show new detail
                WebViewFragment fragment = new WebViewFragment();
                fragment.setContent(WebViewFragment.Content.showEventContent(event));
                fragmentManager.beginTransaction().add(R.id.detailFrameLayout, fragment).addToBackStack(null).commit();

            }
        });

        // Restore state
        if (savedInstanceState != null) {
            // No load is started here; onStart runs after view creation and loads with the
            // restored provider.
            provider = (EventProvider) savedInstanceState.getSerializable("provider");
        }


        return view;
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
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("provider", provider);
    }

    @Override
    public View mainContentView() {
        return getActivity().findViewById(R.id.eventListView);
    }

    @Override
    public void loadContent() {
        loadContent(true, false);
    }

    public void loadContent(boolean shouldShowLoadingMessage, boolean forceReload) {

        // Both guards matter: onStart can run before setProvider, and setProvider can be called
        // before the view exists.
        if (provider == null) {
            return;
        }

        if (getView() == null) {
            return;
        }

        // Show loading indicator

        if (shouldShowLoadingMessage) {
            showLoadingMessage();

        }


        // Load content
        provider.getEvents(getActivity(), forceReload, new EventProvider.GetEventsListener() {
            @Override
            public void onSuccess(Provider.ResultSet resultSet) {
                // The loading message is hidden only on success; on failure showError takes over
                // the content area.
                hideLoadingMessage();
                swipeRefreshLayout.setRefreshing(false);

                eventListAdapter.setResultSet(resultSet);
            }

            @Override
            public void onFailure(final Provider.Error error) {
                showError(error, provider);
                swipeRefreshLayout.setRefreshing(false);

            }
        });
    }

    // Swipe to refresh

    @Override
    public void onRefresh() {
        // The swipe layout shows its own spinner, so no loading message is shown; forceReload
        // makes the provider fetch again.
        loadContent(false, true);
    }

    // MARK: - Data

    public void setProvider(EventProvider provider) {
        // Setting the provider loads right away if the view already exists; otherwise onStart
        // loads it later.
        this.provider = provider;
        loadContent();
    }

}

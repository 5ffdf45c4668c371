/*
 * Lists conversations from a ConversationProvider in a list that refreshes on swipe, and opens a
 * tapped conversation's messages page in a WebViewFragment inside detailFrameLayout. The provider
 * comes from setProvider or from saved state. Loads happen on onStart, on swipe and on a
 * "contentAvailabilityChanged" local broadcast received while the fragment is resumed, and each
 * load replaces the adapter's result set.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velderex.ConferenceApp.Adapters.ConversationListAdapter;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Conversation;
import com.velderex.ConferenceApp.Providers.ConversationProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

public class ConversationListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView conversationsListView;
    private ConversationListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ConversationProvider provider;

    @Override
    public void onRefresh() {
        loadContent();
    }

    /**
     * Does not reload; the next onStart, swipe or broadcast queries the new provider.
     */
    public void setProvider(ConversationProvider provider) {
        this.provider = provider;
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);

        // The same adapter is kept in the field for loadContent and captured by the click
        // listener.
        final ConversationListAdapter adapter = new ConversationListAdapter(getActivity());
        this.adapter = adapter;
        conversationsListView = (ListView) view.findViewById(R.id.conversationsListView);
        conversationsListView.setAdapter(adapter);
        conversationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final Conversation conversation = (Conversation) adapter.getItem(i);

                // For example, a conversation with canonical ID 42 gives the API base URL followed
                // by "/api/conversations/42/messages.html".
                final String url = Configuration.getAPIBaseURL() + String.format("/api/conversations/%d/messages.html", conversation.getCanonicalID());

                final WebViewFragment.Content content = WebViewFragment.Content.showURLContent(url);

                final WebViewFragment webViewFragment = new WebViewFragment();
                webViewFragment.setContent(content);
                final FragmentManager fragmentManager = getFragmentManager();
                // The back stack is not cleared first, so each tap adds another detail fragment on
                // top of earlier ones.
                fragmentManager.beginTransaction().add(R.id.detailFrameLayout, webViewFragment).addToBackStack(null).commit();
            }
        });

        swipeRefreshLayout= (SwipeRefreshLayout) view.findViewById(R.id.container);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        if (savedInstanceState != null) {
            // The provider is restored after the views exist; the following onStart performs the
            // first load.
            provider = (ConversationProvider) savedInstanceState.getSerializable("provider");
        }

        return view;
    }

    @Override
    public void loadContent() {
        loadContent(true);
    }

    public void loadContent(boolean shouldShowLoadingMessage) {
        // Without a provider or a view nothing is queried and the loading message is not shown.
        if (provider == null) return;
        if (getView() == null) return;

        if (shouldShowLoadingMessage) {
            showLoadingMessage();
        }
        
        provider.getConversations(getActivity(), false, new ConversationProvider.GetConversationsListener() {
            @Override
            public void onSuccess(Provider.ResultSet resultSet) {
                hideLoadingMessage();
                swipeRefreshLayout.setRefreshing(false);

                // Success hides the loading message, stops the swipe spinner and replaces the
                // adapter's whole result set.
                adapter.setResultSet(resultSet);
            }

            @Override
            public void onFailure(Provider.Error error) {
                // A failure shows the error and stops the spinner but leaves the previous list in
                // the adapter.
                showError(error, provider);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContent();
        }
    };
}

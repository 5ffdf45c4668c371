/*
 * Shows a tabbed list of news content, where each tab is one display mode and that mode's news
 * type decides which provider (news, push notifications or newsletters) fills the one shared
 * adapter. Display modes come from setDisplayModes or from saved instance state, and tab i is
 * built from displayModes[i], so loadContent can use the selected tab position as an index into
 * that list. Content loads on tab selection, onStart, setDisplayModes, pull-to-refresh and a local
 * "contentAvailabilityChanged" broadcast received while resumed. All of these go through
 * loadContent, which does nothing until the view exists and at least one display mode is set.
 * Tapping a news item or push notification records a statistic; tapping any of the three types
 * empties the back stack and adds a WebViewFragment to the detail frame.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Adapters.NewsListAdapter;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Models.NewsItem;
import com.velderex.ConferenceApp.Models.NewsletterIssue;
import com.velderex.ConferenceApp.Models.PushNotification;
import com.velderex.ConferenceApp.Providers.NewsProvider;
import com.velderex.ConferenceApp.Providers.NewsletterProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.PushNotificationProvider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

public class NewsListFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {
    private final static String NEWS_ITEM = "NEWS_ITEM";

    private TabLayout displayModeTabLayout;
    /**
     * Package-private and nullable; it stays null until setDisplayModes runs or saved state
     * restores it. Its order must match the tab order, because loadContent and the
     * push-notification tab search both turn a tab position into an index here.
     */
    @Nullable
    ArrayList<ConfigurationDefinition.NewsDisplayMode> displayModes;
    private ListView newsListView;
    private NewsListAdapter newsListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StatisticProvider statisticProvider;

    /**
     * Registered in onResume and unregistered in onPause, so it reloads only while the fragment is
     * resumed; broadcasts sent while paused are missed, and the onStart reload covers that gap.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContent();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        newsListAdapter = new NewsListAdapter(getActivity());
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        statisticProvider = Configuration.getInstance().getStatisticProvider(getActivity().getApplicationContext());

        displayModeTabLayout = (TabLayout)view.findViewById(R.id.displayModeTabLayout);
        // Selecting a tab reloads with the default arguments, so a tab switch shows the loading
        // message and may use cached content for the newly selected mode.
        displayModeTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                loadContent();
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        newsListView = (ListView)view.findViewById(R.id.newsListView);
        newsListView.setAdapter(newsListAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Every row is cast to NewsListAdapter.Item; the instanceof checks below then pick
                // the statistic fields and the detail content.
                NewsListAdapter.Item item = (NewsListAdapter.Item)newsListView.getItemAtPosition(position);

                if (statisticProvider != null) {
                    // Save the statistics

                    int resourceID = 0;
                    // Used as a flag: it becomes non-null only for the two item types that get a
                    // statistic.
                    String resourceType = null;

                    if (item instanceof NewsItem) {
                        NewsItem newsItem = (NewsItem) item;
                        resourceID = newsItem.getId();
                        resourceType = "newsItem";
                    } else if (item instanceof PushNotification) {
                        PushNotification pushNotification = (PushNotification) item;
                        // Push notifications are recorded by their canonical ID, while news items
                        // above use getId.
                        resourceID = pushNotification.getCanonicalID();
                        resourceType = "pushNotification";
                    }

                    // resourceType stays null for a newsletter issue, so tapping one records no
                    // statistic.
                    if (resourceType != null) {

                        /// Record statistic
                        statisticProvider.recordStatistic(getActivity(), resourceID, "news tab", resourceType, 0, "", "", new StatisticProvider.RecordStatisticListener() {
                            // No action is needed on success; the statistic is not awaited, and
                            // navigation below runs whatever its outcome.
                            @Override
                            public void onSuccess() {
                            }

                            // A failed statistic is only logged and does not stop the detail view
                            // from opening.
                            @Override
                            public void onFailure(Provider.Error error) {
                            /// Error happened

                                Log.d("Error", "onFailure at saving a statistic: " + error.getMessage());

                            }
                        });
                    }
                }

                // The three type checks that follow each do the same thing: clear the back stack,
                // then open a web view for that item. An item of none of these types opens
                // nothing.
                FragmentManager fragmentManager = getFragmentManager();
                if(item instanceof PushNotification) {
                    // popBackStackImmediate pops one entry synchronously, so the count drops each
                    // pass; with two entries the loop runs twice. Afterwards only the new detail
                    // fragment is on the stack.
                    while(fragmentManager.getBackStackEntryCount() >0)
                        fragmentManager.popBackStackImmediate();
                    WebViewFragment newFragment = new WebViewFragment();
                    newFragment.setContent(WebViewFragment.Content.showPushNotificationContent((PushNotification) item));

                    // The fragment is added into the detail frame rather than replacing it, and
                    // the transaction goes on the back stack so the next tap's pop loop can remove
                    // it again.
                    fragmentManager.beginTransaction()
                            .add(R.id.detailFrameLayout, newFragment)
                            .addToBackStack(null)
                            .commit();
                }
                if(item instanceof NewsItem) {
                    while(fragmentManager.getBackStackEntryCount() >0)
                        fragmentManager.popBackStackImmediate();
                    WebViewFragment newFragment = new WebViewFragment();
                    newFragment.setContent(WebViewFragment.Content.showNewsItemContent((NewsItem) item));

                    fragmentManager.beginTransaction()
                            .add(R.id.detailFrameLayout, newFragment)
                            .addToBackStack(null)
                            .commit();
                }
                if(item instanceof NewsletterIssue) {
                    while(fragmentManager.getBackStackEntryCount() >0)
                        fragmentManager.popBackStackImmediate();
                    WebViewFragment newFragment = new WebViewFragment();
                    newFragment.setContent(WebViewFragment.Content.showNewsletterIssueContent((NewsletterIssue) item));

                    fragmentManager.beginTransaction()
                            .add(R.id.detailFrameLayout, newFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(this);

        if (savedInstanceState != null) {
            // This unchecked cast reads the list that onSaveInstanceState stored. It is restored
            // before updateDisplayModes so the tabs can be rebuilt after recreation without a new
            // setDisplayModes call.
            displayModes = (ArrayList<ConfigurationDefinition.NewsDisplayMode>)savedInstanceState.getSerializable("newsDisplayModes");
        }
        // Does nothing while displayModes is still null; setDisplayModes builds the tabs later.
        updateDisplayModes();

        // When the activity was opened for a push notification, select the first push-notification
        // tab. Selecting it fires onTabSelected, which loads that tab.
        if (getActivity().getIntent().hasExtra("pushNotificationID") && displayModes != null) {
            // Index i is also the tab index, because updateDisplayModes adds one tab per mode in
            // list order. Only the first push-notification mode is selected.
            for (int i =0; i < displayModes.size(); i++) {
                ConfigurationDefinition.NewsDisplayMode displayMode = displayModes.get(i);
                if (displayMode.getNewsType() == ConfigurationDefinition.NewsDisplayMode.NewsType.PUSH_NOTIFICATION) {
                    TabLayout.Tab tab = displayModeTabLayout.getTabAt(i);
                    tab.select();
                    break;
                }
            }
        }

        loadContent();
        return view;
    }

    /**
     * By onStart, onCreateView has returned, so getView() is non-null and this call can load if
     * display modes are set.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override public void onResume() {
        super.onResume();
        // Uses LocalBroadcastManager, so only in-process broadcasts with the action
        // "contentAvailabilityChanged" reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("contentAvailabilityChanged"));
    }

    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list, which may be null, under the key that onCreateView reads. Every element
        // must be serializable for this to succeed when the state is written.
        outState.putSerializable("newsDisplayModes", displayModes);
    }

    /**
     * Returns the news list looked up through the activity rather than through this fragment's own
     * view.
     */
    @Override public View mainContentView() {
        return this.getActivity().findViewById(R.id.newsListView);
    }

    /**
     * On pull-to-refresh the swipe indicator is already showing, so the loading message is skipped
     * and the provider is asked for fresh content.
     */
    @Override public void onRefresh() {
        loadContent(false, true);
    }

    /**
     * The default load shows the loading message and does not force fresh content.
     */
    @Override public void loadContent() {
        loadContent(/*shouldDisplayLoadingUI:*/true, /*shouldRetrieveFreshContent:*/false);
    }

    public void loadContent(boolean shouldDisplayLoadingUI, boolean shouldRetrieveFreshContent) {
        // getView() is null before onCreateView returns and after the view is destroyed. Both the
        // null list and the empty list mean there is no tab to index.
        if (this.getView() == null || /*content was not set yet:*/displayModes == null || displayModes.size() == 0) {
            // Nothing is loaded, so a pull to refresh ends here.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        if (shouldDisplayLoadingUI) {
            showLoadingMessage();
        }

        // For example, with modes [news, push] and the second tab selected, the position is 1 and
        // the push-notification mode is used.
        ConfigurationDefinition.NewsDisplayMode displayMode = displayModes.get(displayModeTabLayout.getSelectedTabPosition());
        // The three branches differ only in the provider and listener type. Every success path
        // hides the loading message, stops the refresh indicator and replaces the adapter content.
        if (displayMode.getNewsType() == ConfigurationDefinition.NewsDisplayMode.NewsType.NEWS) {

            // Declared final so the listener can pass the same provider to showError.
            final NewsProvider provider = displayMode.getNewsProvider();

            provider.getNews(this.getActivity(), shouldRetrieveFreshContent, displayMode.getNewsCategories(), new NewsProvider.GetNewsListener() {
                @Override public void onSuccess(Provider.ResultSet resultSet) {
                    NewsListFragment.this.hideLoadingMessage();
                    swipeRefreshLayout.setRefreshing(false);
                    newsListAdapter.setContent(resultSet);
                }

                @Override public void onFailure(Provider.Error error) {
                    // The failing provider is passed along with the error, and the refresh
                    // indicator is stopped in both outcomes.
                    NewsListFragment.this.showError(error, provider);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        else if (displayMode.getNewsType() == ConfigurationDefinition.NewsDisplayMode.NewsType.PUSH_NOTIFICATION) {

            final PushNotificationProvider provider = displayMode.getPushNotificationProvider();

            provider.getPushNotifications(this.getActivity(), shouldRetrieveFreshContent, new PushNotificationProvider.GetPushNotificationsListener() {
                @Override public void onSuccess(Provider.ResultSet resultSet) {
                    NewsListFragment.this.hideLoadingMessage();
                    swipeRefreshLayout.setRefreshing(false);
                    newsListAdapter.setContent(resultSet);
                }

                @Override public void onFailure(Provider.Error error) {
                    NewsListFragment.this.showError(error, provider);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
        else if (displayMode.getNewsType() == ConfigurationDefinition.NewsDisplayMode.NewsType.NEWSLETTER) {

            // The newsletter provider takes no category filter, unlike the news provider above.
            final NewsletterProvider provider = displayMode.getNewsletterProvider();

            provider.getNewslettersIssues(this.getActivity(), shouldRetrieveFreshContent, new NewsletterProvider.GetNewslettersListener() {
                @Override public void onSuccess(Provider.ResultSet resultSet) {
                    NewsListFragment.this.hideLoadingMessage();
                    swipeRefreshLayout.setRefreshing(false);
                    newsListAdapter.setContent(resultSet);
                }

                @Override public void onFailure(Provider.Error error) {
                    NewsListFragment.this.showError(error, provider);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Rebuilds all tabs from displayModes and selects the first one. Does nothing before
     * onCreateView has found the tab layout, or while no display modes are set.
     */
    private void updateDisplayModes() {
        if (displayModeTabLayout == null || displayModes == null) {
            return;
        }

        // Tabs are rebuilt from scratch, so calling this again with a new list leaves no tabs from
        // the old one.
        displayModeTabLayout.removeAllTabs();

        boolean isFirstTab = true;
        for (ConfigurationDefinition.NewsDisplayMode displayMode : displayModes) {
            TabLayout.Tab tab = displayModeTabLayout.newTab().setText(displayMode.getTitle());
            displayModeTabLayout.addTab(tab, isFirstTab); // The first Tab should be selected, by default.
            isFirstTab = false;
        }

        // The casts require the tab layout's first child to be a ViewGroup holding one ViewGroup
        // per tab. Each TextView inside gets the app's regular typeface.
        ViewGroup slidingTabStrip = (ViewGroup)displayModeTabLayout.getChildAt(0);
        for (int tabIndex = 0; tabIndex < slidingTabStrip.getChildCount(); tabIndex++) {
            ViewGroup tabView = (ViewGroup)slidingTabStrip.getChildAt(tabIndex);
            for (int tabChildIndex = 0; tabChildIndex < tabView.getChildCount(); tabChildIndex++) {
                View tabChild = tabView.getChildAt(tabChildIndex);
                if (tabChild instanceof TextView) {
                    ((TextView)tabChild).setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));
                }
            }
        }

        // The tab bar is shown only when there is a choice; for example, one display mode gives
        // one tab and View.GONE, and two give View.VISIBLE.
        displayModeTabLayout.setVisibility(displayModeTabLayout.getTabCount() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Safe to call before onCreateView: updateDisplayModes and loadContent then return early, and
     * onCreateView later builds the tabs from the stored field. Passing null leaves the existing
     * tabs in place and loads nothing.
     */
    public void setDisplayModes(@Nullable ArrayList<ConfigurationDefinition.NewsDisplayMode> displayModes) {
        this.displayModes = displayModes;
        updateDisplayModes();
        loadContent();
    }
}

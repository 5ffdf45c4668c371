/*
 * Lists the programs from a ProgramProvider and, when a program is tapped, records a statistic,
 * empties the back stack and replaces the master frame with a ScheduleFragment for that program.
 * The provider is set by setProvider or restored from saved state. Content loads on onStart,
 * setProvider, pull-to-refresh and a local "contentAvailabilityChanged" broadcast received while
 * resumed. All of these go through loadContent, which does nothing until both the provider and the
 * view exist.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velderex.ConferenceApp.Adapters.ProgramListAdapter;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Program;
import com.velderex.ConferenceApp.Providers.ProgramProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;
import com.velderex.ConferenceApp.R;

public class ProgramListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    private ListView programListView;
    private ProgramListAdapter programListAdapter;
    /**
     * Saved and restored through instance state, and handed unchanged to each ScheduleFragment
     * this fragment opens.
     */
    private ProgramProvider provider;
    private StatisticProvider statisticProvider;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Active only between onResume and onPause, when it is registered with the local broadcast
     * manager.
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
        View view = inflater.inflate(R.layout.fragment_program, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(this);

        programListAdapter = new ProgramListAdapter(getActivity());

        statisticProvider = Configuration.getInstance().getStatisticProvider(getActivity().getApplicationContext());

        programListView = (ListView)view.findViewById(R.id.programListView);
        programListView.setAdapter(programListAdapter);
        programListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Reads the row from the adapter directly; rows that are not a Program do nothing
                // when tapped.
                ProgramListAdapter.Item item = programListAdapter.getItem(position);
                if (item instanceof Program) {
                 Program program = (Program)item;
                    FragmentManager fragmentManager = getFragmentManager();
                    // Emptied synchronously, one entry per pass, so the schedule added below
                    // becomes the only back-stack entry.
                    while(fragmentManager.getBackStackEntryCount() >0)
                        fragmentManager.popBackStackImmediate();

                    ScheduleFragment scheduleFragment = new ScheduleFragment();
                    // The schedule's own loadContent returns early here because its view does not
                    // exist yet; it loads in its onStart.
                    scheduleFragment.setContent(provider, program);

                    // Save the statistics
                      if (statisticProvider != null) {

                          /// Record statistic
                          statisticProvider.recordStatistic(getActivity(), program.getCanonicalID(), "program tab", "program", program.getCategories().get(0).getCanonicalID(), "", program.getCategories().get(0).getTitle(), new StatisticProvider.RecordStatisticListener() {
                              // The recordStatistic call reads getCategories().get(0) for the
                              // category ID and title, so a tapped program must have at least one
                              // category. Success needs no action.
                              @Override
                              public void onSuccess() {
                              }

                              // A statistic failure is only logged, and the transaction below is
                              // committed whatever the outcome.
                              @Override
                              public void onFailure(Provider.Error error) {
                              /// Error happened

                                  Log.d("Error", "onFailure at saving a statistic: " + error.getMessage());

                              }
                          });

                    }

                    // Replace, rather than add, swaps the program list out of the master frame.
                    // The back-stack entry lets popping restore the list.
                    fragmentManager.beginTransaction().replace(R.id.masterFrameLayout, scheduleFragment).addToBackStack(null).commit();
                }
            }
        });

        if (savedInstanceState != null) {
            // The provider must be serializable to go through this bundle, as onSaveInstanceState
            // stores it under the same key.
            provider = (ProgramProvider)savedInstanceState.getSerializable("provider");
        }

        // No load is started here, because getView() is still null until this method returns;
        // onStart does the first load.
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("contentAvailabilityChanged"));
    }

    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("provider", provider);
    }

    @Override public void loadContent() {
        loadContent(/*shouldDisplayLoadingUI:*/true, /*shouldRetrieveFreshContent:*/false);
    }

    public void loadContent(boolean shouldDisplayLoadingUI, boolean shouldRetrieveFreshContent) {
        // With no provider or no view nothing can load, so only a running pull-to-refresh
        // indicator is stopped.
        if (this.provider == null || this.getView() == null) {
            // Nothing is loaded, so a pull to refresh ends here.
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        if (shouldDisplayLoadingUI) {
            showLoadingMessage();
        }

        // Success hides the loading message, stops the indicator and hands the result set to the
        // adapter. Failure passes the provider to showError.
        provider.getPrograms(this.getActivity(), shouldRetrieveFreshContent, new ProgramProvider.GetProgramsListener() {
            @Override public void onSuccess(Provider.ResultSet resultSet) {
                ProgramListFragment.this.hideLoadingMessage();
                swipeRefreshLayout.setRefreshing(false);
                programListAdapter.setResultSet(resultSet);
            }

            @Override public void onFailure(Provider.Error error) {
                ProgramListFragment.this.showError(error, provider);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Pull-to-refresh skips the loading message, since the swipe indicator is already shown, and
     * requests fresh content.
     */
    @Override public void onRefresh() {
        loadContent(false, true);
    }

    /**
     * If this is called before the view exists, loadContent returns early and onStart does the
     * load later.
     */
    public void setProvider(ProgramProvider provider) {
        this.provider = provider;
        loadContent();
    }
}

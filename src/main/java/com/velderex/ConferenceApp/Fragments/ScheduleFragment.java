/*
 * Shows the schedule of one program, fetched from the ProgramProvider by the program's canonical
 * ID, as a list of sections and items. Tapping a section toggles its expansion in the adapter.
 * Tapping an item replaces any earlier detail view with a WebViewFragment tagged "webview" in the
 * detail frame. The provider and program come from setContent, are saved in instance state, and
 * content loads on onStart, setContent and pull-to-refresh.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velderex.ConferenceApp.Adapters.ScheduleListAdapter;
import com.velderex.ConferenceApp.Models.Program;
import com.velderex.ConferenceApp.Models.ProgramItem;
import com.velderex.ConferenceApp.Models.ProgramItemSection;
import com.velderex.ConferenceApp.Providers.ProgramProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

public class ScheduleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
    private ListView scheduleListView;
    private ScheduleListAdapter scheduleListAdapter;
    private ProgramProvider provider;
    private Program program;
    private SwipeRefreshLayout swipeRefreshLayout;

    public ScheduleFragment() {
        // A retained instance is kept across activity recreation, so the provider and program
        // fields survive a configuration change along with the saved-state copies.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        scheduleListAdapter = new ScheduleListAdapter(getActivity());
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.container);
        swipeRefreshLayout.setOnRefreshListener(this);

        scheduleListView = (ListView)view.findViewById(R.id.scheduleListView);
        scheduleListView.setAdapter(scheduleListAdapter);
        scheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Rows are either sections or program items; rows of any other type do nothing
                // when tapped.
                ScheduleListAdapter.Item item = (ScheduleListAdapter.Item)scheduleListView.getItemAtPosition(position);

                if (item instanceof ProgramItemSection) {
                    ProgramItemSection section = (ProgramItemSection)item;
                    scheduleListAdapter.toggleSectionExpansion(section);
                }
                else if (item instanceof ProgramItem) {
                    ProgramItem programItem = (ProgramItem)item;

                    FragmentManager fragmentManager = getFragmentManager();
                    // Each pass pops the top back-stack entry until no fragment tagged "webview"
                    // remains. This removes the previous detail view without emptying the whole
                    // stack, unlike the list fragments.
                    while(fragmentManager.findFragmentByTag("webview") != null) {
                        fragmentManager.popBackStackImmediate();
                    }
                    WebViewFragment newFragment = new WebViewFragment();
                    newFragment.setContent(WebViewFragment.Content.showScheduleItemContent(programItem));
                    // The "webview" tag is what the loop above searches for, so the next tap can
                    // find and remove this fragment.
                    fragmentManager.beginTransaction().add(R.id.detailFrameLayout, newFragment, "webview").addToBackStack(null).commit();
                }
            }
        });

        if (savedInstanceState != null) {
            provider = (ProgramProvider)savedInstanceState.getSerializable("provider");
            // Both values are cast back from the keys that onSaveInstanceState writes.
            program = (Program)savedInstanceState.getSerializable("program");
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("provider", provider);
        outState.putSerializable("program", program);
    }

    @Override public View mainContentView() {
        // Returns the activity's main view rather than the schedule list.
        return this.getActivity().findViewById(R.id.main_view);
    }

    @Override public void loadContent() {
        loadContent(/*shouldDisplayLoadingUI:*/true, /*shouldRetrieveFreshContent:*/false);
    }

    public void loadContent(boolean shouldDisplayLoadingUI, boolean shouldRetrieveFreshContent) {
        // The early return also covers calls from setContent made before onCreateView, which are
        // answered by the onStart load.
        if (provider == null || this.getView() == null) {
            return;
        }

        if (shouldDisplayLoadingUI) {
            showLoadingMessage();
        }

        // Without a program there is nothing to fetch, so the top back-stack entry is popped
        // instead of loading.
        if (program == null) {
            getFragmentManager().popBackStackImmediate();
        }
        else {
            // The schedule is requested by the program's canonical ID. On success the adapter
            // content is replaced and the refresh indicator is stopped.
            provider.getProgram(this.getActivity(), shouldRetrieveFreshContent, program.getCanonicalID(), new ProgramProvider.GetScheduleListener() {
                @Override public void onSuccess(Provider.ResultSet resultSet) {
                    ScheduleFragment.this.hideLoadingMessage();
                    swipeRefreshLayout.setRefreshing(false);
                    scheduleListAdapter.setContent(resultSet);
                }

                @Override public void onFailure(Provider.Error error) {
                    ScheduleFragment.this.showError(error, provider);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Pull-to-refresh skips the loading message and asks the provider for fresh content.
     */
    @Override public void onRefresh() {
        loadContent(false, true);
    }

    /**
     * Sets both values before loading, because loadContent needs the provider and the schedule
     * request reads the program's ID.
     */
    public void setContent(ProgramProvider provider, Program program) {
        this.provider = provider;
        this.program = program;
        loadContent();
    }
}

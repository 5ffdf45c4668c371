/*
 * Runs a search tab: the trimmed text in the search field is sent to every configured search
 * source, and their answers are merged into one list. Tapping a result records a statistic, then
 * opens the item in the app's PDF loader or in a WebViewFragment in the detail frame. Nothing is
 * searched until the sources are set through setSearchSources or restored from saved state. Typing
 * searches without a loading message; pull-to-refresh shows it and forces a reload.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Adapters.SearchListAdapter;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Models.Contact;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Models.ProgramItem;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.SearchProvider;
import com.velderex.ConferenceApp.Providers.StatisticProvider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Stays null until setSearchSources runs or saved state restores it; while null, loadContent
	 * returns at once. It is written to the saved-state bundle under "searchSources".
	 */
	@Nullable
	ArrayList<ConfigurationDefinition.SearchSource> searchSources;

	private SearchView searchView;
	private ListView listView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SearchListAdapter searchListAdapter;
	private StatisticProvider statisticProvider;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		searchView = (SearchView) view.findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every keystroke starts a new search with no loading message and no forced
				// reload; older answers are dropped in the listener below.
				loadContent(false, false);
				return true;
			}
		});
		// Looks up the search field's internal text view by resource name so the configured
		// regular typeface can be applied to it.
		int id = searchView.getContext()
				.getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchTextView = (TextView) searchView.findViewById(id);
		searchTextView.setTypeface(Configuration.getInstance().getRegularTypeface(getActivity()));

		// May be null; the click handler records a statistic only when a provider exists.
		statisticProvider = Configuration.getInstance().getStatisticProvider(getActivity().getApplicationContext());
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
		swipeRefreshLayout.setOnRefreshListener(this);
		searchListAdapter = new SearchListAdapter(getActivity());

		listView = (ListView) view.findViewById(R.id.listView);
		listView.setAdapter(searchListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// These defaults remain for an item that is none of the three types, and content
				// then stays null, so nothing opens.
				WebViewFragment.Content content = null;
				int statisticItemId = 0;
				String statisticItemType = "";
				int statisticItemCategoryId = 0;
				String statisticItemCategoryTitle = "";
				SearchListAdapter.Item item = (SearchListAdapter.Item) searchListAdapter.getItem(position);
				if (item instanceof Document) {
					content = WebViewFragment.Content.showDocumentContent((Document) item);
					// Only the first category of a document or contact is recorded in the
					// statistic; without categories the ID stays 0 and the title empty.
					statisticItemId = ((Document) item).getCanonicalID();
					statisticItemType = ((Document) item).getDocumentType();
					if (((Document) item).getCategories().size() > 0) {
						Document.Category category = ((Document) item).getCategories().get(0);
						statisticItemCategoryId = category.getCanonicalID();
						statisticItemCategoryTitle = category.getTitle();
					}
				} else if (item instanceof ProgramItem) {
					ProgramItem programItem = (ProgramItem) item;
					statisticItemId = programItem.getCanonicalID();
					statisticItemType = programItem.getType();
					// A program item's section is used as its statistic category, with no
					// emptiness check as for the other types.
					statisticItemCategoryId = programItem.getProgramItemSection().getCanonicalID();
					statisticItemCategoryTitle = programItem.getProgramItemSection().getTitle();

					content = WebViewFragment.Content.showScheduleItemContent((ProgramItem) item);
				} else if (item instanceof Contact) {
					Contact contact = (Contact) item;
					statisticItemId = contact.getCanonicalID();
					statisticItemType = "contact";
					if (contact.getCategories().size() > 0) {
						statisticItemCategoryId = contact.getCategories().get(0).getCanonicalID();
						statisticItemCategoryTitle = contact.getCategories().get(0).getName();
					}

					content = WebViewFragment.Content.showContactContent((Contact) item);
				}

				// The statistic is recorded before content is checked, so an item that cannot be
				// opened is still counted.
				if (statisticProvider != null) {
					statisticProvider.recordStatistic(
							getActivity(),
							statisticItemId,
							"search tab",
							statisticItemType,
							statisticItemCategoryId,
							"",
							statisticItemCategoryTitle,
							new StatisticProvider.RecordStatisticListener() {
								@Override
								public void onSuccess() {}

								@Override
								public void onFailure(Provider.Error error) {
									Log.d("Error", "onFailure at saving a statistic: " + error.getMessage());
								}
							});
				}
				if (content == null) {
					Log.e(App.DEBUG_TAG, "Error: unable to create webview content for item " + item.toString());
					return;
				}
				// Documents whose URL ends in ".pdf", in any case, go to the app's PDF loader instead
				// of the web view.
				if (content.getDocument() != null && content.getDocument().getContentURL().toLowerCase().endsWith(".pdf")) {
					App app = (App) getActivity().getApplicationContext();
					app.loadPDF(getActivity(), content.getDocument().getContentURL());
				} else {
					// Clear back stack
					FragmentManager fragmentManager = getFragmentManager();
					// Pops every back stack entry at once, so the new web view becomes the only
					// entry and Back leaves it in one step.
					while (fragmentManager.getBackStackEntryCount() > 0){
						fragmentManager.popBackStackImmediate();
					}
					// Set up new fragment
					WebViewFragment fragment = new WebViewFragment();
					fragment.setContent(content);
					// Set up transition
					fragmentManager
							.beginTransaction()
							.replace(R.id.detailFrameLayout, fragment)
							.addToBackStack(null)
							.commit();
				}
			}
		});

		// The sources are only restored here; no search starts until loadContent is called again,
		// for example by typing.
		if (savedInstanceState != null) {
			searchSources = (ArrayList<ConfigurationDefinition.SearchSource>) savedInstanceState.getSerializable("searchSources");
		}

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("searchSources", searchSources);
	}

	@Override
	public View mainContentView() {
		return listView;
	}

	@Override
	public void loadContent() {
		// The no-argument form shows the loading message and uses cached data.
		loadContent(true, false);
	}

	public void loadContent(boolean shouldShowLoadingMessage, boolean forceReload) {
		if (searchSources == null) {
			return;
		}

		// Without a view, searchView and the list have not been set up in onCreateView yet, so
		// there is nothing to search from.
		if (getView() == null) {
			return;
		}

		// A single result set is shared by all callbacks of this call: each successful source
		// merges into it and the whole set is pushed to the adapter again, so the list grows as
		// answers arrive.
		final Provider.ResultSet mergedResultSet = new Provider.ResultSet();
		final String keyword = searchView.getQuery().toString().trim();
		// Queries shorter than two characters after trimming, such as "a" or " a ", clear the list
		// with the empty set and call no provider.
		if (keyword.length() < 2) {
			searchListAdapter.setContent(mergedResultSet);
			swipeRefreshLayout.setRefreshing(false);
		} else {
			if (shouldShowLoadingMessage) {
				showLoadingMessage();
			}

			// Every source is asked in turn, and answers may come back in any order.
			for (ConfigurationDefinition.SearchSource searchSource : searchSources) {
				SearchProvider provider = searchSource.getProvider();
				provider.search(getActivity(),
						forceReload,
						keyword,
						searchSource.getContentItems(),
						new SearchProvider.SearchListener() {
					@Override
					public void onSuccess(Provider.ResultSet resultSet) {
						// An answer for a query that is no longer in the search field is dropped.
						if (!keyword.equals(searchView.getQuery().toString().trim())) {
							return;
						}
						hideLoadingMessage();
						swipeRefreshLayout.setRefreshing(false);

						mergedResultSet.merge(resultSet);
						searchListAdapter.setContent(mergedResultSet);
					}

					@Override
					public void onFailure(Provider.Error error) {
						// A failure is not checked against the current query, and the first
						// failure hides the loading indicator while other sources may still be
						// answering.
						hideLoadingMessage();
						swipeRefreshLayout.setRefreshing(false);
						Log.e(App.DEBUG_TAG, "Error while searching: " + error.getMessage());
					}
				});
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh shows the loading message and asks every provider to bypass cached
		// results.
		loadContent(true, true);
	}

	public void setSearchSources(@Nullable ArrayList<ConfigurationDefinition.SearchSource> searchSources) {
		this.searchSources = searchSources;
		// A search starts at once with the current query; if the view does not exist yet it
		// returns, and nothing is searched until the query changes.
		loadContent();
	}

}

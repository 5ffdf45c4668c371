/*
 * Shows the locations or bed groups from a LocationProvider as markers on a Google map, with a
 * list, filters and a place search in a sliding panel. setDisplayModes picks the first mode and
 * its provider. loadContent fetches a result set into resultSet and locations and feeds the list
 * adapter. Tabs, search picks, list taps and panel moves each change shared state
 * (currentDisplayMode, locations, selectedLocation, the adapter's target) and then call
 * updateContent. updateContent redraws only once both the map and a result set exist.
 * setDisplayModes must run before onCreateView, which iterates displayModes. Lifecycle calls are
 * forwarded to the single MapView.
 */
package com.velderex.ConferenceApp.Fragments;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velderex.ConferenceApp.Adapters.InfoWindowAdapter;
import com.velderex.ConferenceApp.Adapters.LocationListAdapter;
import com.velderex.ConferenceApp.ConfigurationDefinition.LocationDisplayMode;
import com.velderex.ConferenceApp.Models.AttributeValue;
import com.velderex.ConferenceApp.Models.BedGroup;
import com.velderex.ConferenceApp.Models.Filter;
import com.velderex.ConferenceApp.Models.Location;
import com.velderex.ConferenceApp.Providers.LocationProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A {@link Fragment} subclass that displays the &quot;map&quot; tab. This fragment shows Google
 * Maps data for 0 or more {@link com.velderex.ConferenceApp.Models.Location}s or
 * {@link com.velderex.ConferenceApp.Models.BedGroup}s.
 */
public class MapFragment extends BaseFragment {
	/**
	 * Assigned only in onMapReady, so it stays null until the map has loaded asynchronously, and
	 * updateContent returns early while it is null.
	 */
	private GoogleMap map;
	/**
	 * Created once in onCreate and reused by every view this fragment inflates, which is why each
	 * lifecycle callback is forwarded to it.
	 */
	private MapView mapView;
	private ListView locationsListView;
	private LocationListAdapter locationListAdapter;
	private PlaceAutocompleteFragment placeAutocompleteFragment;

	/**
	 * Tab positions index this list, because tabs are added in list order in onCreateView.
	 */
	private ArrayList<LocationDisplayMode> displayModes;
	private LocationDisplayMode currentDisplayMode;
	private LocationProvider provider;

	/**
	 * The locations currently drawn: either the full list from the result set or the adapter's
	 * filtered list after a filter or target change.
	 */
	private ArrayList<Location> locations;
	/**
	 * Set by tapping a location in the list and cleared by backButtonPressed; while it is in
	 * locations, updateContent zooms to it instead of redrawing.
	 */
	private Location selectedLocation;
	/**
	 * Search text restored from saved state and written back into the autocomplete field in
	 * onResume.
	 */
	private String recoveredTargetSearchTerm;
	/**
	 * Null until the provider succeeds and reset to null on failure; updateContent() does nothing
	 * while it is null.
	 */
	private Provider.ResultSet resultSet;

	private SlidingUpPanelLayout slidingUpPanelLayout;
	private LinearLayout filtersContainerLayout;

	private TabLayout displayModeTabLayout;

	/**
	 * Rebuilt from scratch on every bed group draw; maps each bed group to the location whose
	 * canonical ID matches its location ID.
	 */
	private HashMap<BedGroup, Location> bedGroupLocationHashMap = new HashMap<BedGroup, Location>();

	public MapFragment() {
	}

	/**
	 * Sets the provider and loads its content
	 *
	 * @param provider The provider to load locations from
	 */
	public void setProvider(LocationProvider provider) {
		this.provider = provider;
		// Does nothing yet if the view hasn't been created; onStart calls loadContent again once
		// it has.
		this.loadContent();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before state is restored so that a saved target can be set on it straight away.
		this.locationListAdapter = new LocationListAdapter(this.getActivity());

		if (savedInstanceState != null) {

			ArrayList<LocationDisplayMode> displayModes = ((ArrayList<LocationDisplayMode>) savedInstanceState
					.getSerializable("displayModes"));
			// Each key the fragment saved is read and then removed before the bundle reaches
			// mapView.onCreate below, so the map view gets only the remaining entries.
			savedInstanceState.remove("displayModes");
			LocationDisplayMode currentDisplayMode = ((LocationDisplayMode) savedInstanceState
					.getSerializable("currentDisplayMode"));
			savedInstanceState.remove("currentDisplayMode");
			// A target is restored only when both coordinates were saved; onSaveInstanceState
			// writes them only when the adapter had a target.
			if (savedInstanceState.containsKey("target_lat")
					&& savedInstanceState.containsKey("target_lng")) {
				double targetLatitude = savedInstanceState
						.getDouble("target_lat");
				double targetLongitude = savedInstanceState
						.getDouble("target_lng");
				savedInstanceState.remove("target_lat");
				savedInstanceState.remove("target_lng");
				this.locationListAdapter.setTarget(new LatLng(targetLatitude,
						targetLongitude));
			}
			String targetSearchTerm = savedInstanceState.getString("target_term");
			savedInstanceState.remove("target_term");

			this.displayModes = displayModes;
			this.currentDisplayMode = currentDisplayMode;
			// The provider comes from the restored mode, so the saved state must hold a non-null
			// currentDisplayMode or this call throws a NullPointerException.
			this.provider = currentDisplayMode.getLocationProvider();
			this.recoveredTargetSearchTerm = targetSearchTerm;
		}

		// On a fresh start this uses the mode chosen by setDisplayModes; after a restore it uses
		// the mode just read back.
		this.locationListAdapter.setLocationDisplayMode(currentDisplayMode);

		mapView = new MapView(this.getActivity());
		mapView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		mapView.onCreate(savedInstanceState);
		
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container,
				false);
		locationsListView = (ListView) rootView
				.findViewById(R.id.locationsListView);
		locationsListView.setAdapter(this.locationListAdapter);

		filtersContainerLayout = (LinearLayout) rootView.findViewById(R.id.filtersContainerFrameLayout);

		slidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.slidingUpPanelLayout);

		FrameLayout mapContainerFrameLayout = (FrameLayout) rootView
				.findViewById(R.id.mapContainerFrameLayout);
		// The same MapView instance is added to each newly inflated layout, so it first leaves the
		// layout of an earlier view.
		if (this.mapView.getParent() != null) {
			((ViewGroup) this.mapView.getParent()).removeView(this.mapView);
		}
		mapContainerFrameLayout.addView(this.mapView);

		this.displayModeTabLayout = ((TabLayout) rootView
				.findViewById(R.id.displayModeTabLayout));
		// Needs setDisplayModes to have run first; the tab whose mode is the current one (same
		// reference) starts out selected.
		for (LocationDisplayMode displayMode : this.displayModes) {
			TabLayout.Tab tab = this.displayModeTabLayout.newTab();
			tab.setText(displayMode.getTitle());
			this.displayModeTabLayout.addTab(tab,
					(displayMode == currentDisplayMode));
		}
		// With one mode there is nothing to switch between, so the tab bar is hidden.
		if (this.displayModeTabLayout.getTabCount() == 1) {
			this.displayModeTabLayout.setVisibility(View.GONE);
		}
		this.displayModeTabLayout
				.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
					@Override
					public void onTabSelected(final TabLayout.Tab tab) {
						// Tab position equals list index because tabs were added in the order of
						// displayModes.
						currentDisplayMode = displayModes.get(tab
								.getPosition());
						locationListAdapter
								.setLocationDisplayMode(currentDisplayMode);
						updateContent();
					}

					@Override
					public void onTabUnselected(final TabLayout.Tab tab) {
					}

					@Override
					public void onTabReselected(final TabLayout.Tab tab) {
					}
				});

		FrameLayout searchView = (FrameLayout) rootView.findViewById(R.id.searchView);
		FragmentTransaction transaction = this.getFragmentManager()
				.beginTransaction();
		this.placeAutocompleteFragment = new PlaceAutocompleteFragment();
		// Place suggestions are limited to a single country code.
		AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder()
				.setCountry("NL").build();
		this.placeAutocompleteFragment.setFilter(autocompleteFilter);
		// The autocomplete fragment replaces whatever is in the searchView container, under a
		// fixed tag.
		transaction
				.replace(R.id.searchView, placeAutocompleteFragment,
						"place_autocomplete_fragment")
				.commit();
		this.placeAutocompleteFragment
				.setOnPlaceSelectedListener(new PlaceSelectionListener() {
					@Override
					public void onPlaceSelected(final Place place) {
						// The chosen place becomes the adapter's target, and locations is reread
						// from the adapter, which may now hold a different list for that target.
						locationListAdapter.setTarget(place.getLatLng());
						locations = locationListAdapter.getLocations();
						// Redraws only once a result set has arrived.
						updateContent();
					}

					@Override
					public void onError(final Status status) {
					}
				});
		// The layout may have no sliding panel; then no drag view or slide listener is set, and
		// updateContent pads the left edge instead.
		if (this.slidingUpPanelLayout != null) {
			this.slidingUpPanelLayout.setDragView(searchView);
			this.slidingUpPanelLayout
					.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
						@Override
						public void onPanelStateChanged(
								final View panel,
								final SlidingUpPanelLayout.PanelState previousState,
								final SlidingUpPanelLayout.PanelState newState) {
							super.onPanelStateChanged(panel, previousState,
									newState);
							// Only settled panel states trigger a redraw, so map padding is
							// recomputed from the final anchored or non-anchored state rather than
							// during the drag.
							if (newState == SlidingUpPanelLayout.PanelState.ANCHORED || newState == SlidingUpPanelLayout.PanelState.EXPANDED || newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
								updateContent();
							}
						}
					});
		}

		locationsListView
				.setOnItemClickListener(new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position,
							final long id) {
						LocationListAdapter.Item item = (LocationListAdapter.Item) locationListAdapter
								.getItem(position);
						// A list row is a filter definition (expand or collapse), a location
						// (select and zoom) or an attribute value (toggle a filter and redraw with
						// the adapter's filtered locations).
						if (item instanceof Filter.Definition) {
							locationListAdapter
									.toggleFilterDefinition(position);
						}
						if (item instanceof Location) {
							selectedLocation = ((Location) locationListAdapter
									.getItem(position));
							updateContent();
						}
						if (item instanceof AttributeValue) {
							locationListAdapter.toggleFilterSelection(position);
							locations = locationListAdapter.getLocations();
							updateContent();
						}
					}
				});

		Switch filtersEnabledSwitch = (Switch) rootView.findViewById(R.id.filtersEnabledSwitch);
		filtersEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Only passes the flag to the adapter; the map is not redrawn here.
				locationListAdapter.setFiltersEnabled(isChecked);
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_map, menu);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Any menu item toggles the filter container between visible and gone, and every item is
		// reported as handled.
		if (this.filtersContainerLayout.getVisibility() == View.GONE) {
			this.filtersContainerLayout.setVisibility(View.VISIBLE);
		}
		else {
			this.filtersContainerLayout.setVisibility(View.GONE);
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		this.mapView.onStart();

		// The map arrives asynchronously; listeners are attached here and the first draw happens
		// at the end of this callback.
		mapView.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(final GoogleMap googleMap) {
				map = googleMap;

				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker marker) {
						// Returning false keeps the map's default marker click behaviour rather
						// than consuming the event.
						return false;
					}
				});

				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(final Marker marker) {
						// The tag is the Location set in addAllLocations or addAllBedGroups, so in
						// bed group mode this opens the bed group's location.
						Location location = ((Location) marker
								.getTag());
						FragmentManager fragmentManager = MapFragment.this
								.getFragmentManager();

						WebViewFragment webViewFragment = new WebViewFragment();
						webViewFragment
								.setContent(WebViewFragment.Content
										.showLocationContent(location));

						// The web view is added on top of main_view and pushed on the back stack,
						// so Back returns to the map.
						fragmentManager.beginTransaction()
								.add(R.id.main_view, webViewFragment)
								.addToBackStack(null).commit();
					}
				});

				map.setInfoWindowAdapter(new InfoWindowAdapter(
						getActivity(),
						new InfoWindowAdapter.OnInfoButtonPressed() {
							@Override
							public void clicked(final Location location) {
							}
						}));

				// Draws data that arrived before the map was ready; if no result set has arrived
				// yet, this does nothing.
				updateContent();
			}
		});

		// Now that the view exists, loadContent passes its view check; a provider set before this
		// point is loaded here.
		loadContent();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.mapView.onResume();

		// Puts back the search text saved in onSaveInstanceState; an empty term is skipped.
		if (this.recoveredTargetSearchTerm != null && !this.recoveredTargetSearchTerm.isEmpty()) {
			this.placeAutocompleteFragment.setText(this.recoveredTargetSearchTerm);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		this.mapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		this.mapView.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(final Bundle outstate) {
		super.onSaveInstanceState(outstate);
		this.mapView.onSaveInstanceState(outstate);
		// The search text is read from the autocomplete fragment's input view, so that fragment's
		// view must exist when state is saved.
		TextView searchTextView = (TextView) this.placeAutocompleteFragment.getView().findViewById(R.id.place_autocomplete_search_input);
		outstate.putSerializable("displayModes", this.displayModes);
		outstate.putSerializable("currentDisplayMode", this.currentDisplayMode);
		// Coordinates are stored as two doubles, since onCreate rebuilds the LatLng from them.
		if (this.locationListAdapter.getTarget() != null) {
			outstate.putDouble("target_lat",
					this.locationListAdapter.getTarget().latitude);
			outstate.putDouble("target_lng",
					this.locationListAdapter.getTarget().longitude);
		}
		outstate.putString("target_term", searchTextView.getText().toString());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		this.mapView.onLowMemory();
	}

	@Override
	public void loadContent() {
		// Default load shows the loading message and lets the provider use content it already has.
		this.loadContent(true, false);
	}

	/**
	 * Loads content from the provider
	 *
	 * @param shouldShowLoadingMessage If true, shows the loading message while loading content
	 * @param forceReload              If true, forces the provider to reload the content from it's source
	 */
	public void loadContent(boolean shouldShowLoadingMessage, boolean forceReload) {
		// Without a provider or a view there is nowhere to load from or nothing to show, so the
		// call is a no-op.
		if (this.provider == null || this.getView() == null) {
			return;
		}
		if (shouldShowLoadingMessage) {
			this.showLoadingMessage();
		}
		this.provider.getLocations(this.getActivity(), forceReload,
				new LocationProvider.GetLocationsListener() {
					@Override
					public void onSuccess(final Provider.ResultSet newResultSet) {
						// The callback can arrive after the fragment has lost its activity; then
						// the result is logged and dropped.
						if (MapFragment.this.getActivity() != null) {
							MapFragment.this.hideLoadingMessage();
							resultSet = newResultSet;
							locationListAdapter.setResultSet(resultSet);
							// locations starts as the unfiltered list from the new result set.
							locations = resultSet.getLocations();
							updateContent();
						}
						else {
							Log.e("Missing Activity",
									"Activity no longer present in onSuccesListener of GetLocationsListener");
						}
					}

					@Override
					public void onFailure(final Provider.Error error) {
						// The error is shown with the provider that failed, and both stored result
						// set and locations are dropped.
						showError(error, MapFragment.this.provider);
						resultSet = null;
						locations = null;
						updateContent();
					}
				});
	}

	/**
	 * Show the latest content received from the provider
	 */
	public void updateContent() {
		if (resultSet != null) {
			// Uses the locations field, which may be the adapter's filtered list, together with
			// all bed groups from the result set.
			this.updateContent(locations, resultSet.getBedGroups());
		}
	}

	/**
	 * Show these locations and bedgroups
	 *
	 * @param locations The locations to show
	 * @param bedGroups The bedGroups to show
	 */
	public void updateContent(final ArrayList<Location> locations,
							  final ArrayList<BedGroup> bedGroups) {
		if (this.map == null) {
			// The map is not ready yet
			return;
		}

		// A null list clears every marker, including the target marker.
		if (locations == null) {
			// We do not have any locations to show, so clear the map
			this.map.clear();
		}
		else if (selectedLocation != null
				&& locations.contains(selectedLocation)) {
			// Absolute priority goes to the selectedLocation, which will be
			// shown and zoomed in
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
							selectedLocation.getLatitude(), selectedLocation
							.getLongitude()), 24.0f), 300,
					new GoogleMap.CancelableCallback() {
						@Override
						public void onFinish() {
							if (MapFragment.this.slidingUpPanelLayout != null) {
								if (MapFragment.this.slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
								}
							}
						}

						@Override
						public void onCancel() {
						}
					});
		}
		else {
			// Every redraw starts from an empty map, so markers from the previous mode or filter
			// don't remain.
			map.clear();

			LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

			// Add all locations and bedgroups onto the map
			switch (this.currentDisplayMode.getLocationType()) {
				case LOCATIONS:
					this.addAllLocations(boundsBuilder, locations);
					break;
				case BED_GROUPS:
					this.addAllBedGroups(boundsBuilder, bedGroups, locations);
					break;
			}

			// Add target
			LatLng target = locationListAdapter.getTarget();
			// The target gets its own hue (blue) and is included in the bounds so the camera keeps
			// it in view.
			if (target != null) {
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));

				markerOptions.position(target);
				map.addMarker(markerOptions);
				boundsBuilder.include(target);
			}

			// Update padding
			int mapHeight = mapView.getHeight();
			// Defaults to the full map height, but this value is used only in the anchored branch,
			// where it is recomputed.
			int mapPaddingBottom = mapHeight;
			int mapPadding = (int) this.getActivity().getResources().getDimension(R.dimen.map_padding);
			int mapPaddingLeft = (int) this.getActivity().getResources().getDimension(R.dimen.map_padding_left);
			if (this.slidingUpPanelLayout != null) {
				if (this.slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
					// Two steps give height times anchor point: with height 1000 and anchor 0.4,
					// the first step gives 600 and the second 1000 − 600 = 400 px of bottom
					// padding.
					mapPaddingBottom = (int) ((float) mapHeight * (1.0f - this.slidingUpPanelLayout.getAnchorPoint()));
					mapPaddingBottom = mapHeight - mapPaddingBottom;
					this.map.setPadding(mapPadding, mapPadding, mapPadding, mapPaddingBottom);
				}
				else {
					this.map.setPadding(mapPadding, mapPadding, mapPadding, mapPadding);
				}
			}
			else {
				// Without a sliding panel the left edge gets extra padding from map_padding_left
				// on top of map_padding.
				this.map.setPadding(mapPadding + mapPaddingLeft, mapPadding, mapPadding, mapPadding);
			}

			// Calculate and apply bounds
			try {
				// LatLngBounds.Builder.build throws IllegalStateException when no point was
				// included, e.g. no drawable markers and no target; the catch below absorbs it.
				LatLngBounds bounds = boundsBuilder.build();
				// Fits the bounds into the map view's current pixel size with 150 px of extra
				// padding, animated over 300 ms.
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
						bounds,
						this.mapView.getWidth(),
						this.mapView.getHeight(),
						150);
				map.animateCamera(cameraUpdate, 300, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						if (MapFragment.this.slidingUpPanelLayout != null) {
							if (MapFragment.this.slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
							}
						}
					}

					@Override
					public void onCancel() {
					}
				});
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}
	}

	/**
	 * Set the display modes for the map. First display mode will be used to initially populate the map.
	 *
	 * @param displayModes Array of display modes to use (must contain at least 1)
	 */
	public void setDisplayModes(ArrayList<LocationDisplayMode> displayModes) {
		// The list must have at least one mode, otherwise get(0) throws; the provider is set but
		// nothing is loaded here.
		this.displayModes = displayModes;
		this.currentDisplayMode = displayModes.get(0);
		this.provider = currentDisplayMode.getLocationProvider();
	}

	/**
	 * Adds all locations to the map
	 *
	 * @param boundsBuilder Bounds builder to add all markers to
	 * @param locations     The locations to add
	 */
	private void addAllLocations(final LatLngBounds.Builder boundsBuilder,
								 final ArrayList<Location> locations) {
		// Each marker is tagged with its Location for the info window click, and its position is
		// added to the camera bounds.
		for (Location location : locations) {
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(location.getLatitude(), location
					.getLongitude()));
			markerOptions.title(location.getName());

			Marker marker = this.map.addMarker(markerOptions);
			marker.setTag(location);

			boundsBuilder.include(marker.getPosition());
		}
	}

	/**
	 * Adds all bedgroups to the map
	 *
	 * @param boundsBuilder Bounds builder to add all markers to
	 * @param bedGroups     The bedGroups to add
	 * @param locations     The locations that should be used
	 */
	private void addAllBedGroups(final LatLngBounds.Builder boundsBuilder,
								 final ArrayList<BedGroup> bedGroups,
								 final ArrayList<Location> locations) {
		// The lookup map is rebuilt first, so only bed groups whose location appears in the given
		// list get a marker.
		this.updateBedGroupLocationHashMap(bedGroups, locations);
		for (BedGroup bedGroup : bedGroups) {
			Location location = this.bedGroupLocationHashMap.get(bedGroup);
			// Bed groups whose location was filtered out or not found are skipped, and they also
			// stay out of the bounds.
			if (location == null) {
				// We do not have a location available for this specific
				// bedgroup. Skip this bedgroup.
				continue;
			}

			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
			markerOptions.title(bedGroup.getName());

			// The marker hue shows availability: green for available, red for unavailable and orange
			// for unknown.
			switch (bedGroup.checkAvailability()) {
				case AVAILABLE:
					markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
					break;
				case UNAVAILABLE:
					markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
					break;
				case UNKNOWN:
					markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
					break;
			}

			Marker marker = this.map.addMarker(markerOptions);
			// The tag is the location, not the bed group, because the info window click casts it
			// to Location.
			marker.setTag(location);

			boundsBuilder.include(marker.getPosition());
		}
	}

	/**
	 * Update the bedgroup-to-location hashmap for quicker lookup of the location
	 *
	 * @param bedGroups Array of bedGroups for which the hash map should at least be updated
	 * @param locations Array of locations to introduce to the hash map
	 */
	private void updateBedGroupLocationHashMap(
			final ArrayList<BedGroup> bedGroups,
			final ArrayList<Location> locations) {
		// Cleared first so that bed groups from an earlier result set don't keep stale entries.
		this.bedGroupLocationHashMap.clear();
		for (BedGroup bedGroup : bedGroups) {
			Location locationOfBedGroup = (Location) Location.findByCanonicalID(bedGroup.getLocationID(), locations);
			// Only non-null matches are stored, so a missing entry means no location was found.
			if (locationOfBedGroup != null) {
				this.bedGroupLocationHashMap.put(bedGroup, locationOfBedGroup);
			}
		}
	}

	/**
	 * Handle when the back button has been pressed
	 *
	 * @return True if the back button has been handled by this class
	 */
	public boolean backButtonPressed() {
		// Back presses unwind one step at a time: first the selected location, then the search
		// target, then an open panel; otherwise the press is left to the caller.
		boolean didHandle = true;
		if (this.selectedLocation != null) {
			this.selectedLocation = null;
			this.updateContent();
		} else if (this.locationListAdapter.clearTarget()) {
			if (this.placeAutocompleteFragment != null) {
				this.placeAutocompleteFragment.setText("");
			}
			this.updateContent();
		} else if (this.slidingUpPanelLayout != null && this.slidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
			this.slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		} else {
			didHandle = false;
		}
		return didHandle;
	}
}

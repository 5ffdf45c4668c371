/*
 * Drives the map tab through its list, its two display modes, its filters and a coordinate search.
 * startMap builds a MapActivity with a locations mode and a bed-groups mode that share one
 * provider, and openMap waits for the loaded list. map() reaches the map through the first child
 * of the map container, so the helpers always read the map view that is current. Tests check list
 * rows, markers, info windows, how back presses unwind the screen's state, and that a map view is
 * rebuilt after the fragment's view is recreated.
 */
package com.velderex.ConferenceApp;

import android.app.Fragment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velderex.ConferenceApp.Activities.MapActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.LocationDisplayMode;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition;
import com.velderex.ConferenceApp.Providers.LocationProvider;
import com.velderex.ConferenceApp.Providers.RemoteContentProvider;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import playservices.ShadowGoogleMap;
import playservices.ShadowMapView;
import playservices.ShadowMarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The map tab: its list and filters, and its markers and info windows on the Google Maps stand-in
 * (stubs/shadows).
 */
public class MapTest extends AppTestCase {

    /**
     * Set again by startMap in each test.
     */
    private MapActivity activity;
    private ListView list;

    /**
     * Both modes use the same provider, so switching tabs only changes which kind of entry the
     * list and markers show.
     */
    private void startMap(LocationProvider provider) {
        ArrayList<LocationDisplayMode> modes = new ArrayList<>(Arrays.asList(
                new LocationDisplayMode("Locaties", LocationDisplayMode.LocationType.LOCATIONS, provider),
                new LocationDisplayMode("Beddengroepen", LocationDisplayMode.LocationType.BED_GROUPS, provider)));
        activity = open(new TabDefinition("Kaart", "Contact", TabDefinition.ContentItem.locationsContentItem(modes)), MapActivity.class);
        list = activity.findViewById(R.id.locationsListView);
    }

    private void openMap() throws Exception {
        startMap(remote());
        // "Gevonden locaties" is the heading row above the loaded entries.
        waitFor(() -> rows(list).equals(Arrays.asList("Gevonden locaties", "Stadsziekenhuis Utrecht", "Zorgcentrum Delft")));
    }

    /**
     * Looked up on every call rather than kept, so a recreated map view is picked up.
     */
    private ShadowGoogleMap map() {
        ShadowMapView mapView = Shadow.extract(((ViewGroup) activity.findViewById(R.id.mapContainerFrameLayout)).getChildAt(0));
        return Shadow.extract(mapView.getMap());
    }

    private List<String> markers() {
        List<String> markers = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            // Each marker is summarised as its title, a space and the icon value, which is null
            // when no icon was set.
            markers.add(marker.getTitle() + " " + ((ShadowMarker) Shadow.extract(marker)).getIcon());
        }
        return markers;
    }

    @Test
    public void markersShowLocationsOrBedGroupsColouredByCapacity() throws Exception {
        openMap();
        // Location markers carry no icon. After switching to the second tab, each bed-group marker
        // carries its own icon value.
        waitFor(() -> markers().equals(Arrays.asList("Stadsziekenhuis Utrecht null", "Zorgcentrum Delft null")));
        ((TabLayout) activity.findViewById(R.id.displayModeTabLayout)).getTabAt(1).select();
        waitFor(() -> markers().equals(Arrays.asList("Hartbewaking 120.0", "Stroke unit 0.0")));
    }

    @Test
    public void aMarkersInfoWindowShowsTheAddressAndOpensTheLocationsPage() throws Exception {
        openMap();
        // Index 1 is the second marker, added in the same order as the list.
        Marker delft = map().getMarkers().get(1);
        // Tapping returns the info window's view. Its text joins the name, the address and the
        // link line.
        assertEquals("Zorgcentrum Delft Gasthuislaan 5 2611 AB Delft Meer informatie", text(map().tap(delft)).trim());
        map().tapInfoWindow(delft);
        // Runs the navigation that the info-window tap queued on the main thread.
        ShadowLooper.idleMainLooper();
        assertTrue(loadedURL(activity), loadedURL(activity).endsWith("/api/locations/112.html"));
    }

    @Test
    public void attributeFiltersNarrowLocationsAndBedGroups() throws Exception {
        openMap();
        // The filters menu item shows the filter container. The switch then adds the "Filters" and
        // "Afdeling" rows above the results.
        selectMenuItem(activity, R.id.action_filters);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.filtersContainerFrameLayout).getVisibility());
        ((Switch) activity.findViewById(R.id.filtersEnabledSwitch)).setChecked(true);
        assertEquals(Arrays.asList("Filters", "Afdeling", "Gevonden locaties", "Stadsziekenhuis Utrecht", "Zorgcentrum Delft"), rows(list));

        // Clicking the attribute lists its values. Choosing one keeps only the entries that match
        // it.
        clickRow(list, "Afdeling");
        clickRow(list, "Neurologie");
        assertEquals(Arrays.asList("Filters", "Afdeling", "Cardiologie", "Neurologie", "Gevonden locaties", "Zorgcentrum Delft"), rows(list));


        TabLayout tabs = activity.findViewById(R.id.displayModeTabLayout);
        tabs.getTabAt(1).select();
        // The chosen value still applies after switching to the bed-groups mode.
        waitFor(() -> rows(list).equals(Arrays.asList("Filters", "Afdeling", "Cardiologie", "Neurologie", "Gevonden locaties", "Zorgcentrum Delft")));
        // Clearing one value and choosing the other swaps which entry is listed.
        clickRow(list, "Neurologie");
        clickRow(list, "Cardiologie");
        assertEquals(Arrays.asList("Filters", "Afdeling", "Cardiologie", "Neurologie", "Gevonden locaties", "Stadsziekenhuis Utrecht"), rows(list));
    }

    @Test
    public void aPlaceTargetSortsByDistanceAndBackUndoesStepByStep() throws Exception {
        openMap();
        EditText search = activity.findViewById(R.id.place_autocomplete_search_input);
        // Typed as latitude and longitude, then submitted with the search action.
        search.setText("52.01, 4.36");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Rows are sorted by distance to the target and labelled with it. The entry 0.3 km away
        // comes before the one 52.8 km away.
        assertEquals(Arrays.asList("Gevonden locaties", "Zorgcentrum Delft (0.3 km)", "Stadsziekenhuis Utrecht (52.8 km)"), rows(list));
        // The target adds a third marker with no title, its own icon value and the typed position.
        Marker target = map().getMarkers().get(2);
        assertNull(target.getTitle());
        assertEquals(240f, ((ShadowMarker) Shadow.extract(target)).getIcon());
        assertEquals(new LatLng(52.01, 4.36), target.getPosition());

        // Selects a row and expands the panel, so that each step below has state to undo.
        clickRow(list, "Zorgcentrum Delft (0.3 km)");
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingUpPanelLayout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        activity.onBackPressed();
        // The first back press clears only the selection. The rows are still sorted by distance.
        assertEquals("the selection goes first", 3, rows(list).size());
        assertTrue(rows(list).get(1).endsWith("km)"));
        activity.onBackPressed();
        // The second back press removes the target and restores the loaded order.
        assertEquals("then the target", Arrays.asList("Gevonden locaties", "Stadsziekenhuis Utrecht", "Zorgcentrum Delft"), rows(list));
        activity.onBackPressed();
        settle(panel);
        assertEquals("then the panel", SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        // The third back press collapses the panel and the activity stays open. Only the fourth
        // back press finishes it.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlacePickedAfterAFailedLoadAndANewViewKeepTheMap() throws Exception {
        // A provider whose loads fail, so the tab shows its error layout.
        startMap(new RemoteContentProvider(app(), "http://localhost:9"));
        waitFor(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        EditText search = activity.findViewById(R.id.place_autocomplete_search_input);
        search.setText("52.01, 4.36");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Even after a place is picked, no marker is on the map once the load has failed.
        assertTrue(map().getMarkers().isEmpty());

        // The fragment's view is made anew, as on a return from the back stack.
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fullscreenFrameLayout);
        // commitNow runs each transaction at once, so the check below sees the new view.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertTrue(((ViewGroup) activity.findViewById(R.id.mapContainerFrameLayout)).getChildAt(0) instanceof MapView);
    }

    /** Runs the panel's slide animation frame by frame, as drawing would. */
    private static void settle(SlidingUpPanelLayout panel) {
        // 100 frames of 16 ms each move the clock forward by 1600 ms. computeScroll moves the
        // panel one step per frame.
        for (int frame = 0; frame < 100; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
    }
}

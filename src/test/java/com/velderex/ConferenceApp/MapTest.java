package com.velderex.ConferenceApp;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.Switch;

import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velderex.ConferenceApp.Activities.MapActivity;
import com.velderex.ConferenceApp.ConfigurationDefinition.LocationDisplayMode;
import com.velderex.ConferenceApp.ConfigurationDefinition.TabDefinition;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The list side of the map tab. The map itself needs Google Play services, which these machines
 * lack: MapView starts but getMapAsync never calls back, so the markers, the camera and the info
 * windows (addAllLocations, addAllBedGroups, InfoWindowAdapter) are not reached here.
 */
public class MapTest extends AppTestCase {

    private MapActivity activity;
    private ListView list;

    private void openMap() throws Exception {
        ArrayList<LocationDisplayMode> modes = new ArrayList<>(Arrays.asList(
                new LocationDisplayMode("Locaties", LocationDisplayMode.LocationType.LOCATIONS, remote()),
                new LocationDisplayMode("Beddengroepen", LocationDisplayMode.LocationType.BED_GROUPS, remote())));
        activity = open(new TabDefinition("Kaart", "Contact", TabDefinition.ContentItem.locationsContentItem(modes)), MapActivity.class);
        list = activity.findViewById(R.id.locationsListView);
        waitFor(() -> rows(list).equals(Arrays.asList("Gevonden locaties", "Stadsziekenhuis Utrecht", "Zorgcentrum Delft")));
    }

    @Test
    public void attributeFiltersNarrowLocationsAndBedGroups() throws Exception {
        openMap();
        selectMenuItem(activity, R.id.action_filters);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.filtersContainerFrameLayout).getVisibility());
        ((Switch) activity.findViewById(R.id.filtersEnabledSwitch)).setChecked(true);
        assertEquals(Arrays.asList("Filters", "Afdeling", "Gevonden locaties", "Stadsziekenhuis Utrecht", "Zorgcentrum Delft"), rows(list));

        clickRow(list, "Afdeling");
        clickRow(list, "Neurologie");
        assertEquals(Arrays.asList("Filters", "Afdeling", "Cardiologie", "Neurologie", "Gevonden locaties", "Zorgcentrum Delft"), rows(list));


        TabLayout tabs = activity.findViewById(R.id.displayModeTabLayout);
        tabs.getTabAt(1).select();
        waitFor(() -> rows(list).equals(Arrays.asList("Filters", "Afdeling", "Cardiologie", "Neurologie", "Gevonden locaties", "Zorgcentrum Delft")));
        clickRow(list, "Neurologie");
        clickRow(list, "Cardiologie");
        assertEquals(Arrays.asList("Filters", "Afdeling", "Cardiologie", "Neurologie", "Gevonden locaties", "Stadsziekenhuis Utrecht"), rows(list));
    }

    @Test
    public void aPlaceTargetSortsByDistanceAndBackUndoesStepByStep() throws Exception {
        openMap();
        PlaceAutocompleteFragment places = (PlaceAutocompleteFragment) activity.getFragmentManager().findFragmentByTag("place_autocomplete_fragment");
        PlaceSelectionListener listener = ReflectionHelpers.getField(places, "listener");
        listener.onPlaceSelected(() -> new LatLng(52.01, 4.36));
        assertEquals(Arrays.asList("Gevonden locaties", "Zorgcentrum Delft (0.3 km)", "Stadsziekenhuis Utrecht (52.8 km)"), rows(list));

        clickRow(list, "Zorgcentrum Delft (0.3 km)");
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingUpPanelLayout);
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        activity.onBackPressed();
        assertEquals("the selection goes first", 3, rows(list).size());
        assertTrue(rows(list).get(1).endsWith("km)"));
        activity.onBackPressed();
        assertEquals("then the target", Arrays.asList("Gevonden locaties", "Stadsziekenhuis Utrecht", "Zorgcentrum Delft"), rows(list));
        activity.onBackPressed();
        settle(panel);
        assertEquals("then the panel", SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Runs the panel's slide animation frame by frame, as drawing would. */
    private static void settle(SlidingUpPanelLayout panel) {
        for (int frame = 0; frame < 100; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
    }
}

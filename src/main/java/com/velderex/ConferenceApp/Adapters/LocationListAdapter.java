/*
 * Turns a Provider.ResultSet into one flat row list for a ListView, mixing header rows, filter
 * definitions, their option values and locations. setResultSet, setLocationDisplayMode, setTarget,
 * setFiltersEnabled and the two toggle methods change shared state and then call updateItems,
 * which rebuilds the rows and notifies the list. extractFilters must run before updateItems
 * whenever the result set or display mode changes, because updateItems only lists definitions
 * found in the map it fills. With a target set, updateItems orders locations by great-circle
 * distance, and getView shows that distance. getView picks a layout and view holder from each
 * row's type.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Models.Attribute;
import com.velderex.ConferenceApp.Models.AttributeValue;
import com.velderex.ConferenceApp.Models.BedGroup;
import com.velderex.ConferenceApp.Models.Filter;
import com.velderex.ConferenceApp.Models.Location;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class LocationListAdapter extends BaseAdapter {

    /**
     * Must stay larger than the highest value getItemViewType returns (5), since Android expects
     * view types from 0 to getViewTypeCount() minus one.
     */
    public final int TYPE_COUNT = 6;
    // -----------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------
    private Provider.ResultSet resultSet;
    /**
     * Maps each filter definition that has predefined values to one option row per value;
     * extractFilters fills it, and updateItems reads it to decide which definitions get a row and
     * which options appear below an expanded one.
     */
    private HashMap<Filter.Definition, ArrayList<AttributeValue>> filterDefinitionAttributeValuesHashMap;
    /**
     * While null, updateItems adds no location rows at all and extractFilters skips no attributes.
     */
    private ConfigurationDefinition.LocationDisplayMode locationDisplayMode;
    private Context context;
    /**
     * While null, locations keep the result set's order and rows show no distance; setTarget sets
     * it and clearTarget clears it.
     */
    private LatLng target;
    /**
     * Kilometres from the target per location; each updateItems rebuilds it while a target is set.
     */
    private HashMap<Location, Double> locationDistancesFromTarget;
    /**
     * Result-set locations in ascending distance order, or null when no target is set.
     */
    private ArrayList<Location> sortedLocations;
    private boolean filtersEnabled = false;
    /**
     * Definitions whose option rows are shown; this list survives setResultSet, so a definition
     * stays expanded if an equal one comes back.
     */
    private ArrayList<Filter.Definition> expandedFilterDefinitions = new ArrayList<>();
    /**
     * Options the user ticked; a location or bed group is shown if it matches any of them, and all
     * are shown while this is empty.
     */
    private ArrayList<AttributeValue> selectedFilterOptions = new ArrayList<>();
    /**
     * Flat row list the ListView reads through getCount, getItem and getView; updateItems rebuilds
     * it from scratch.
     */
    private ArrayList<Item> items = new ArrayList<>();

    // -----------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------
    public LocationListAdapter(Activity parentActivity) {
        // The activity is the context used to inflate rows and load the typeface.
        this.context = parentActivity;
    }

    // -----------------------------------------------------------------
    // Getters/Setters
    // -----------------------------------------------------------------
    public void setFiltersEnabled(boolean filtersEnabled) {
        this.filtersEnabled = filtersEnabled;
        // Rebuilding right away makes the filter section appear or disappear.
        updateItems();
    }

    public void setResultSet(Provider.ResultSet resultSet) {
        this.resultSet = resultSet;
        // Filters are extracted first, because updateItems only adds rows for definitions present
        // in the map.
        extractFilters();
        updateItems();
    }

    // -----------------------------------------------------------------
    // BaseAdapter setup
    // -----------------------------------------------------------------
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever updateItems filters or reorders rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any unrecognised item type is logged and falls back to 0.
        int itemViewType = 0;
        if (items.get(position) instanceof Location) {
            // Location rows get one of two view types, depending on whether a distance ordering
            // exists, so ListView keeps them in separate recycling pools.
            if (sortedLocations == null || sortedLocations.isEmpty()) {
                itemViewType = 1;
            } else {
                itemViewType = 2;
            }
        } else if (items.get(position) instanceof Filter.Definition) {
            itemViewType = 3;
        } else if (items.get(position) instanceof AttributeValue) {
            itemViewType = 4;
        } else if (items.get(position) instanceof HeaderItem) {
            itemViewType = 5;
        } else {
            Log.e("Undesired type", "LocationListAdapter.GetItemViewType() tries to resolve an foreign type");
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * The holder stored as the row's tag is reused for recycled rows, so findViewById runs only
     * when a row is first inflated.
     */
    private View getLocationView(Location location, View convertView, ViewGroup parent) {
        LocationViewHolder locationViewHolder = null;

        if (convertView == null) {
            // Instantiate new list element.
            convertView = LayoutInflater.from(context).inflate(R.layout.location_list_item, parent, false);

            locationViewHolder = new LocationViewHolder();
            locationViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);

            convertView.setTag(locationViewHolder);
        } else {
            // Retrieve already instantiated list element.
            locationViewHolder = (LocationViewHolder) convertView.getTag();
        }

        Typeface typeface = Configuration.getInstance().getRegularTypeface(context);
        locationViewHolder.nameTextView.setTypeface(typeface);
        locationViewHolder.nameTextView.setText(location.getName());

        return convertView;
    }

    /**
     * Same recycling pattern as getLocationView, with a second text view for the distance.
     */
    private View getLocationViewWithDistance(Location location, View convertView, ViewGroup parent) {
        LocationWithDistanceViewHolder locationWithDistanceViewHolder = null;

        if (convertView == null) {
            // Instantiate new list element.
            convertView = LayoutInflater.from(context).inflate(R.layout.location_list_item_with_distance, parent, false);

            locationWithDistanceViewHolder = new LocationWithDistanceViewHolder();
            locationWithDistanceViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            locationWithDistanceViewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.distanceTextView);
            convertView.setTag(locationWithDistanceViewHolder);
        } else {
            // Retrieve already instantiated list element.
            locationWithDistanceViewHolder = (LocationWithDistanceViewHolder) convertView.getTag();
        }

        Typeface typeface = Configuration.getInstance().getRegularTypeface(context);
        locationWithDistanceViewHolder.nameTextView.setTypeface(typeface);
        locationWithDistanceViewHolder.nameTextView.setText(location.getName());

        locationWithDistanceViewHolder.distanceTextView.setTypeface(typeface);
        // Reads the kilometres from extractLocationDistances and rounds to one decimal in the
        // default locale; for example, 111.195 is shown as (111.2 km).
        locationWithDistanceViewHolder.distanceTextView.setText(String.format("(%.1f km)", locationDistancesFromTarget.get(location)));

        return convertView;
    }

    private View getHeaderItemView(HeaderItem headerItem, View convertView, ViewGroup parent) {
        HeaderItemViewHolder headerItemViewHolder = null;

        if (convertView == null) {
            // Instantiate new list element.
            convertView = LayoutInflater.from(context).inflate(R.layout.location_header_list_item, parent, false);

            headerItemViewHolder = new HeaderItemViewHolder();
            headerItemViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            convertView.setTag(headerItemViewHolder);
        } else {
            // Retrieve already instantiated list element.
            headerItemViewHolder = (HeaderItemViewHolder) convertView.getTag();
        }

        headerItemViewHolder.titleTextView.setText(headerItem.headerText);

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each block below tests the item's type on its own, and an item of none of the four types
        // gets convertView back as passed in.
        Item item = (Item) getItem(position);

        // Get Layout Inflater for either location views or filter views.
        LayoutInflater inflater = LayoutInflater.from(context);

        if (item instanceof Location) {
            Location location = (Location) item;
            // The layout follows the target: while a target is set, each location row also shows
            // its distance.
            if (target == null) {
                convertView = getLocationView(location, convertView, parent);
            } else {
                convertView = getLocationViewWithDistance(location, convertView, parent);
            }
        }

        if (item instanceof Filter.Definition) {
            Filter.Definition filterDefinition = (Filter.Definition) item;
            FilterDefinitionViewHolder filterDefinitionViewHolder;

            // Show the filter definition's label and whether it is expanded.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.filter_definition_list_item, parent, false);

                filterDefinitionViewHolder = new FilterDefinitionViewHolder();
                filterDefinitionViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                filterDefinitionViewHolder.expandedStatusImageView = (ImageView) convertView.findViewById(R.id.expandedStatusImageView);
                convertView.setTag(filterDefinitionViewHolder);
            } else {
                filterDefinitionViewHolder = (FilterDefinitionViewHolder) convertView.getTag();
            }

            Typeface typeface = Configuration.getInstance().getRegularTypeface(context);
            filterDefinitionViewHolder.nameTextView.setTypeface(typeface);
            filterDefinitionViewHolder.nameTextView.setText(filterDefinition.getLabel());
            // toggleFilterDefinition flips membership in this list, so the icon tracks whether the
            // option rows are shown.
            if (expandedFilterDefinitions.contains(filterDefinition)) {
                filterDefinitionViewHolder.expandedStatusImageView.setImageResource(R.drawable.collapse);
            } else {
                filterDefinitionViewHolder.expandedStatusImageView.setImageResource(R.drawable.expand);
            }
        }

        if (item instanceof AttributeValue) {
            AttributeValue attributeValue = (AttributeValue) item;
            FilterSelectionViewHolder filterSelectionViewHolder;

            // Show a filter option value and whether it is selected.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.filter_selection_list_item, parent, false);

                filterSelectionViewHolder = new FilterSelectionViewHolder();
                filterSelectionViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                filterSelectionViewHolder.filterSelectedCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_filter_selected);

                convertView.setTag(filterSelectionViewHolder);
            } else {
                filterSelectionViewHolder = (FilterSelectionViewHolder) convertView.getTag();
            }

            Typeface typeface = Configuration.getInstance().getRegularTypeface(context);
            filterSelectionViewHolder.nameTextView.setTypeface(typeface);
            filterSelectionViewHolder.nameTextView.setText(attributeValue.getValue());
            // The checkbox is set on every bind, because a recycled row may still carry the tick
            // of a different option.
            filterSelectionViewHolder.filterSelectedCheckBox.setChecked(selectedFilterOptions.contains(attributeValue));
        }

        if (item instanceof HeaderItem) {
            HeaderItem headerItem = (HeaderItem) item;
            convertView = getHeaderItemView(headerItem, convertView, parent);
        }


        return convertView;
    }

    /**
     * Rebuilds the rows in this order: the filter header, then each listed definition followed by
     * its options if expanded, then the locations header, then the locations that pass the
     * filters.
     */
    public void updateItems() {
        // Clear current items.
        items.clear();

        // Fetch locations.
        if (resultSet != null) {
            // Distances and ordering are recomputed on every rebuild, including one caused only by
            // toggling a filter.
            if (target != null) {
                // Sort the locations using the target location as sorting criterion and store result.
                extractLocationDistances();
                sortLocationsOnDistance();
            } else {
                // Clearing this makes the location loop below fall back to the result set's own
                // order.
                sortedLocations = null;
            }

            if (filtersEnabled) {
                // Add filters
                items.add(new HeaderItem("Filters"));
                ArrayList<Attribute> attributes = resultSet.getAttributes();
                for (Attribute attribute : attributes) {
                    Filter.Definition filterDefinition = attribute.getFilterDefinition();
                    // An attribute gets a row only if its definition received options in
                    // extractFilters, so definitions without predefined values, or skipped for the
                    // display mode, stay hidden.
                    if (filterDefinition != null && filterDefinitionAttributeValuesHashMap.containsKey(filterDefinition)) {
                        items.add(filterDefinition);
                        if (expandedFilterDefinitions.contains(filterDefinition)) {
                            ArrayList<AttributeValue> attributeValues = filterDefinitionAttributeValuesHashMap.get(filterDefinition);
                            items.addAll(attributeValues);
                        }
                    }
                }
            }

            // This header is added whenever a result set exists, even when the filters hide every
            // location.
            items.add(new HeaderItem("Gevonden locaties"));

            ArrayList<Location> locations = sortedLocations;
            if (locations == null) {
                locations = resultSet.getLocations();
            }

            // Add location items.
            if (locationDisplayMode != null) {
                switch (locationDisplayMode.getLocationType()) {
                    case LOCATIONS:

                        // The row order follows locations, so rows are sorted by distance when a
                        // target is set.
                        for (Location location : locations) {
                            if (shouldShowLocation(location)) {
                                items.add(location);
                            }
                        }
                        break;
                    case BED_GROUPS:
                        // A location is collected once if any of its bed groups passes the filter;
                        // the contains test runs first, so further bed groups of an already
                        // collected location are not checked.
                        ArrayList<Location> locationsToBeShown = new ArrayList<>();
                        ArrayList<BedGroup> bedGroups = resultSet.getBedGroups();
                        for (BedGroup bedGroup : bedGroups) {
                            // The bed group's location is looked up by its canonical ID among the
                            // possibly sorted locations.
                            Location location = (Location) Location.findByCanonicalID(bedGroup.getLocationID(), locations);
                            if (!locationsToBeShown.contains(location) && shouldShowBedGroup(bedGroup)) {
                                locationsToBeShown.add(location);
                            }
                        }

                        // Looping over locations instead of the collected list keeps the distance
                        // order, or the result-set order, rather than the bed-group order.
                        for (Location location : locations) {
                            if (locationsToBeShown.contains(location)) {
                                items.add(location);
                            }
                        }
                        break;
                }
            }
        }
        // Positions read before this call are stale afterwards.
        notifyDataSetChanged();
    }

    /**
     * position must index the current rows, as a list click supplies; a row of another type is
     * only logged.
     */
    public void toggleFilterDefinition(int position) {
        Item item = items.get(position);
        if (item instanceof Filter.Definition) {
            // The rebuild then adds or removes this definition's option rows directly below it.
            if (expandedFilterDefinitions.contains(item)) {
                expandedFilterDefinitions.remove(item);
            } else {
                expandedFilterDefinitions.add((Filter.Definition) item);
            }
            updateItems();
        } else {
            Log.e("Undesired Type", "Tried to toggle a foreign object in toggleFilterDefinition(int position)");
        }
    }

    /**
     * Ticking or unticking an option refilters the location rows at once through
     * shouldShowLocation or shouldShowBedGroup.
     */
    public void toggleFilterSelection(int position) {
        Item item = items.get(position);
        if (item instanceof AttributeValue) {
            if (selectedFilterOptions.contains(item)) {
                selectedFilterOptions.remove(item);
            } else {
                selectedFilterOptions.add((AttributeValue) item);
            }
            updateItems();
        } else {
            Log.e("Undesired Type", "Tried to toggle a foreign object in toggleFilterSelection(int position)");
        }
    }

    /**
     * Does nothing while resultSet is null, which leaves any earlier map in place.
     */
    private void extractFilters() {
        if (resultSet != null) {
            if (filterDefinitionAttributeValuesHashMap == null) {
                filterDefinitionAttributeValuesHashMap = new HashMap<>();
            } else {
                filterDefinitionAttributeValuesHashMap.clear();
            }
            ArrayList<Attribute> attributes = resultSet.getAttributes();
            // An attribute is skipped when it does not apply to the model of the display mode:
            // Location for LOCATIONS, BedGroup for BED_GROUPS; with no mode set, none is skipped.
            for (Attribute attribute : attributes) {
                // Skip this attribute if it does not apply for the current location type.
                if (locationDisplayMode != null &&
                        ((locationDisplayMode.getLocationType() == ConfigurationDefinition.LocationDisplayMode.LocationType.LOCATIONS && !attribute.appliesForModel("Location")) ||
                        (locationDisplayMode.getLocationType() == ConfigurationDefinition.LocationDisplayMode.LocationType.BED_GROUPS && !attribute.appliesForModel("BedGroup")))) {
                    continue;
                }
                Filter.Definition filterDefinition = attribute.getFilterDefinition();
                if (filterDefinition != null) {
                    ArrayList<String> predefinedStrings = filterDefinition.getPredefinedValues();
                    // Definitions with a null or empty value list get no entry, so they never
                    // appear as a row.
                    if (predefinedStrings != null && predefinedStrings.size() != 0) {
                        ArrayList<AttributeValue> filterOptions = new ArrayList<>();
                        for (String predefinedValue : predefinedStrings) {
                            // Each option carries the attribute's canonical ID, which
                            // shouldShowLocation compares with the location's attribute IDs.
                            AttributeValue attributeValue = new AttributeValue(0, attribute.getCanonicalID(), predefinedValue);
                            filterOptions.add(attributeValue);
                        }
                        // A later attribute with an equal definition replaces the earlier options.
                        filterDefinitionAttributeValuesHashMap.put(filterDefinition, filterOptions);
                    }
                }
            }
        }
    }

    /**
     * Selected options combine with OR: if options for two attributes are ticked, a location
     * matching either one is shown.
     */
    private boolean shouldShowLocation(Location location) {
        // If there are no filter options set, always return true to show this location.
        if (selectedFilterOptions.isEmpty()) {
            return true;
        }

        // A location is shown as soon as it matches one of the selected filter options.
        ArrayList<AttributeValue> locationAttributeValues = location.getAttributeValues();
        for (AttributeValue optionAttributeValue : selectedFilterOptions) {
            // Try to find the combination of selected value and id inside this location's attribute values.
            for (AttributeValue locationAttributeValue : locationAttributeValues) {
                // Matches on equal value text and the same attribute ID; for example, option
                // "wifi" for attribute 4 matches a location value "wifi" for attribute 4, but not
                // one for attribute 5.
                if (locationAttributeValue.getValue().equals(optionAttributeValue.getValue()) && locationAttributeValue.getAttributeID() == optionAttributeValue.getAttributeID()) {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean shouldShowBedGroup(BedGroup bedGroup) {
        // If there are no options selected, always return true to show this bed group.
        if (selectedFilterOptions.isEmpty()) {
            return true;
        }

        // A bed group is shown as soon as it matches one of the selected filter options.
        ArrayList<AttributeValue> bedGroupAttributeValues = bedGroup.getAttributeValues();
        for (AttributeValue optionAttributeValue : selectedFilterOptions) {
            // Try to find the selected option inside this bed group's attribute values.
            for (AttributeValue bedGroupAttributeValue : bedGroupAttributeValues) {
                // Compares whole objects through AttributeValue.equals, rather than value text and
                // attribute ID as shouldShowLocation does.
                if (optionAttributeValue.equals(bedGroupAttributeValue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Filters are re-extracted because which attributes apply depends on the mode.
     */
    public void setLocationDisplayMode(ConfigurationDefinition.LocationDisplayMode locationDisplayMode) {
        this.locationDisplayMode = locationDisplayMode;
        extractFilters();
        updateItems();
    }

    /**
     * Builds a new list of the locations currently in the rows, so they are already filtered and
     * in display order.
     */
    public ArrayList<Location> getLocations() {
        ArrayList<Location> locations = new ArrayList<>();

        for (Item item : items) {
            if (item instanceof Location) {
                Location location = (Location) item;
                locations.add(location);
            }
        }

        return locations;
    }

    /**
     * A non-null target turns on distance sorting and distance text in the rebuild done here.
     */
    public void setTarget(LatLng target) {
        this.target = target;
        updateItems();
    }

    /**
     * Covers every result-set location, filtered or not, and replaces the map each time.
     */
    private void extractLocationDistances() {
        // Compute each location's distance from the target location.
        ArrayList<Location> locations = resultSet.getLocations();
        locationDistancesFromTarget = new HashMap<>();
        for (Location location : locations) {
            locationDistancesFromTarget.put(location, LocationListAdapter.distance(location, this.target));
        }
    }

    private void sortLocationsOnDistance() {
        // Entries come from a HashMap, and the sort below is stable, so locations at equal
        // distances stay in that map's unspecified order; locations equal as map keys appear only
        // once.
        Object[] locations = locationDistancesFromTarget.entrySet().toArray();

        // Sort the map entries by distance.
        Arrays.sort(locations, new Comparator() {
            public int compare(Object o1, Object o2) {
                // Ascending distance, nearest first.
                return ((Map.Entry<Location, Double>) o1).getValue().compareTo(((Map.Entry<Location, Double>) o2).getValue());
            }
        });

        // Put out all locations based on the list, resulting in a sorted array of locations.
        ArrayList<Location> locationsResult = new ArrayList<>();
        for (Object e : locations) {
            locationsResult.add(((Map.Entry<Location, Double>) e).getKey());
        }

        sortedLocations = locationsResult;
    }

    private static double distance(Location location, LatLng target) {
        return distance(location.getLatitude(), location.getLongitude(), target.latitude, target.longitude);
    }

    /**
     * Haversine distance on a sphere of radius 6371 km. For two points one degree of latitude
     * apart on the same meridian: dLat ≈ 0.017453 rad, a ≈ 0.0000762 and c ≈ 0.017453, giving
     * about 111.2 km.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double R = 6371; // Radius of the earth in km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        // c is the central angle in radians between the two points.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double distance = R * c; // Distance in km
        return distance;
    }

    /**
     * Returns whether a target was removed; when none was set, nothing is rebuilt.
     */
    public boolean clearTarget() {
        if (target == null) {
            return false;
        }

        target = null;
        // The derived distance state is reset too, so nothing computed for the old target is used
        // again.
        sortedLocations = null;
        locationDistancesFromTarget = null;
        updateItems();
        return true;
    }

    public LatLng getTarget() {
        return target;
    }

    // Item definitions
    public interface Item {
    }

    /**
     * The holders cache a row's subviews in its tag, so binding a recycled row avoids another
     * findViewById.
     */
    public static class FilterDefinitionViewHolder {

        public TextView nameTextView;
        public ImageView expandedStatusImageView;
    }


    public static class FilterSelectionViewHolder {
        public TextView nameTextView;
        public CheckBox filterSelectedCheckBox;
    }

    public static class HeaderItemViewHolder {
        public TextView titleTextView;
    }

    private static class LocationViewHolder {
        TextView nameTextView;
    }


    /**
     * Adds the distance view to the name view inherited from LocationViewHolder.
     */
    private static class LocationWithDistanceViewHolder extends LocationViewHolder {
        TextView distanceTextView;
    }

    /**
     * As a non-static inner class, each header keeps a reference to its adapter; updateItems
     * creates new headers on every rebuild.
     */
    public class HeaderItem implements Item {

        public String headerText;

        public HeaderItem(String headerText) {
            this.headerText = headerText;
        }
    }
}

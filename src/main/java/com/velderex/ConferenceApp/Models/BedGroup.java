/*
 * Models a bed group at a location with a maximum capacity, an optional current occupancy and a
 * list of attribute values, and parses such groups from JSON. The object parser reads the scalar
 * fields, treats current_capacity as optional and hands attribute_values to the attribute value
 * array parser. checkAvailability compares the two capacities to give a three-way answer,
 * returning UNKNOWN whenever occupancy wasn't reported.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BedGroup extends CanonicallyIdentifiable implements Serializable {

    /**
     * Result of checkAvailability; UNKNOWN covers groups whose current capacity is null.
     */
    public enum Availability {

        AVAILABLE,

        UNAVAILABLE,

        UNKNOWN

    }

    private String name;

    private int maximumCapacity;

    /**
     * Null when the server sent no current_capacity or sent JSON null; a null here makes
     * availability UNKNOWN.
     */
    @Nullable
    private Integer currentCapacity;

    private ArrayList<AttributeValue> attributeValues;

    private int locationID;

    @NonNull
    public static ArrayList<BedGroup> fromJSON(
            @NonNull JSONArray jsonArray,
            @NonNull Provider.ResultSet resultSet,
            @NonNull String baseURL) {
        ArrayList<BedGroup> bedGroups = new ArrayList<>();

        // Groups that fail to parse come back null and are left out. A non-object element ends the
        // loop here with the groups already collected.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                BedGroup bedGroup = BedGroup.fromJSON(jsonObject, resultSet, baseURL);

                if (bedGroup != null) {
                    bedGroups.add(bedGroup);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bedGroups;
    }

    @Nullable
    public static BedGroup fromJSON(
            @NonNull JSONObject jsonObject,
            @NonNull Provider.ResultSet resultSet,
            @NonNull String baseURL) {
        BedGroup result = null;

        try {
            // id, name, maximum_capacity, attribute_values and location_id are required; a missing
            // one throws and the method returns null.
            int canonicalID = jsonObject.getInt("id");
            String name = jsonObject.getString("name");
            int maximumCapacity = jsonObject.getInt("maximum_capacity");

            Integer currentCapacity = null;

            // isNull is true both for a missing key and for JSON null, so either case leaves
            // currentCapacity null instead of throwing.
            if (!jsonObject.isNull("current_capacity")) {
                currentCapacity = jsonObject.getInt("current_capacity");
            }

            // A missing attribute_values array throws and drops the whole group, while bad entries
            // inside it are only skipped by the value parser.
            ArrayList<AttributeValue> attributeValues = AttributeValue.fromJSON(
                    jsonObject.getJSONArray("attribute_values"), resultSet, baseURL);
            int locationID = jsonObject.getInt("location_id");

            result = new BedGroup(
                    canonicalID, name, maximumCapacity, currentCapacity, attributeValues,
                    locationID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public BedGroup(
            int canonicalID,
            @NonNull String name,
            int maximumCapacity,
            @Nullable Integer currentCapacity,
            @NonNull ArrayList<AttributeValue> attributeValues,
            int locationID) {
        this.canonicalID = canonicalID;
        this.name = name;
        this.maximumCapacity = maximumCapacity;
        this.currentCapacity = currentCapacity;
        this.attributeValues = attributeValues;
        this.locationID = locationID;
    }

    /**
     * Examples: 3 of 4 gives AVAILABLE, 4 of 4 gives UNAVAILABLE, and a count above the maximum,
     * e.g. 5 of 4, also gives UNAVAILABLE.
     */
    public Availability checkAvailability() {
        if (currentCapacity == null) {
            return Availability.UNKNOWN;
        } else if (currentCapacity < maximumCapacity) {
            return Availability.AVAILABLE;
        } else {
            return Availability.UNAVAILABLE;
        }
    }

    public int getLocationID() {
        return this.locationID;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<AttributeValue> getAttributeValues() {
        return this.attributeValues;
    }

}

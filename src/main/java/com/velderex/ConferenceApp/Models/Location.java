/*
 * Parses locations from JSON, with their address, coordinates, organization id, content URL and
 * attribute values. address2 is the only optional field; any other missing or mistyped key makes
 * the single-object parser return null, and the list parser skips that entry. The content URL
 * follows the same rule as documents: an "http" base gets a slash-joined path, and any other base
 * is treated as a directory and becomes a file URI. Attribute values are parsed by
 * AttributeValue.fromJSON with the same result set and base.
 */
package com.velderex.ConferenceApp.Models;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Adapters.LocationListAdapter;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends CanonicallyIdentifiable implements LocationListAdapter.Item, Serializable
{
    @NonNull private String name;
    @NonNull private String address1;
    @Nullable private String address2;
    @NonNull private String postalCode;
    @NonNull private String city;
    @NonNull private double latitude;
    @NonNull private double longitude;
    @NonNull private int organizationID;
    @NonNull private String contentURL;
    @NonNull private ArrayList<AttributeValue> attributeValues;

    @Nullable
    public static ArrayList<Location> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String contentURLBase) {
        // Bad entries are skipped one by one. A non-object element ends the loop, and the
        // locations parsed so far are returned.
        ArrayList<Location> locations = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Location location = Location.fromJSON(jsonArray.getJSONObject(i), resultSet, contentURLBase);
                if (location != null) {
                    locations.add(location);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return locations;
    }

    @Nullable
    public static Location fromJSON(JSONObject obj, Provider.ResultSet resultSet, String contentURLBase) {
        try {
            int id = obj.getInt("id");
            String name = obj.getString("name");

            String address1 = obj.getString("address1");
            String address2 = null;
            // address2 is read only when present, so a location without it keeps a null second
            // address line.
            if (obj.has("address2")) {
                address2 = obj.getString("address2");
            }
            String postalCode = obj.getString("postal_code");
            String city = obj.getString("city");

            // Latitude and longitude are required numbers, and a missing one rejects the location.
            double latitude = obj.getDouble("latitude");
            double longitude = obj.getDouble("longitude");

            int organizationID = obj.getInt("organization_id");

            String contentURL;
            // An online base gets "/" plus the relative path. For an offline base, the path is
            // resolved under the base directory and turned into a file URI string, as in Document.
            if (contentURLBase.startsWith("http")) { // online
                contentURL = contentURLBase + "/" + obj.getString("content_url");
            }
            else { // local / offline
                // offline, relative paths are relative to the base directory
                File baseDir = new File(contentURLBase);
                contentURL = Uri.fromFile(new File(baseDir, obj.getString("content_url"))).toString();
            }

            // "attribute_values" is required, and the parsed list is stored exactly as
            // AttributeValue.fromJSON returns it.
            JSONArray jsonAttributeValues = obj.getJSONArray("attribute_values");
            ArrayList<AttributeValue> attributeValues = AttributeValue.fromJSON(jsonAttributeValues, resultSet, contentURLBase);

            return new Location(id, name, address1, address2, postalCode, city, latitude, longitude, organizationID, contentURL, attributeValues);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Location(int id, String name, String address1, String address2, String postalCode, String city, double latitude, double longitude, int organizationID, String contentURL, ArrayList<AttributeValue> attributeValues)
    {
        this.canonicalID = id;

        this.name = name;

        this.address1 = address1;
        this.address2 = address2;
        this.postalCode = postalCode;
        this.city = city;

        this.latitude = latitude;
        this.longitude = longitude;

        this.organizationID = organizationID;

        this.contentURL = contentURL;

        this.attributeValues = attributeValues;
    }

    @NonNull
    @Override
    public int getCanonicalID() {
        // Returns the canonical id that the constructor stores in the inherited field.
        return super.getCanonicalID();
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    @NonNull
    public String getAddress1() {
        return this.address1;
    }

    @Nullable
    public String getAddress2() {
        return this.address2;
    }

    @NonNull
    public String getPostalCode() {
        return this.postalCode;
    }

    @NonNull
    public String getCity() {
        return this.city;
    }

    @NonNull
    public double getLatitude() {
        return this.latitude;
    }

    @NonNull
    public double getLongitude() {
        return this.longitude;
    }

    @NonNull
    public int getOrganizationID() {
        return this.organizationID;
    }

    @NonNull
    public String getContentURL() {
        return this.contentURL;
    }

    @NonNull
    public ArrayList<AttributeValue> getAttributeValues() {
        return this.attributeValues;
    }
}

/*
 * Holds one value of an attribute, tied to that attribute by attributeID, and builds such values
 * from JSON. The array parser delegates each element to the object parser, which needs id,
 * attribute_id and value and returns null if any of them is missing. Equality is defined by
 * attribute and value text, so values parsed from different records can be matched against each
 * other.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Adapters.LocationListAdapter;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeValue extends CanonicallyIdentifiable implements Serializable, LocationListAdapter.Item {

    private String value;

    private int attributeID;

    @NonNull
    public static ArrayList<AttributeValue> fromJSON(
            @NonNull JSONArray jsonArray,
            @NonNull Provider.ResultSet resultSet,
            @NonNull String baseURL) {
        ArrayList<AttributeValue> attributeValues = new ArrayList<>();

        // A malformed single entry becomes null and is skipped. A non-object element throws here,
        // stops the loop and returns what was parsed so far.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                AttributeValue attributeValue
                        = AttributeValue.fromJSON(jsonObject, resultSet, baseURL);

                if (attributeValue != null) {
                    attributeValues.add(attributeValue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attributeValues;
    }

    @Nullable
    public static AttributeValue fromJSON(
            @NonNull JSONObject jsonObject,
            @NonNull Provider.ResultSet resultSet,
            @NonNull String baseURL) {
        AttributeValue result = null;

        try {
            int canonicalID = jsonObject.getInt("id");
            int attributeID = jsonObject.getInt("attribute_id");
            String value = jsonObject.getString("value");

            result = new AttributeValue(canonicalID, attributeID, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public AttributeValue(int canonicalID, int attributeID, String value) {
        this.canonicalID = canonicalID;
        this.attributeID = attributeID;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public int getAttributeID() {
        return attributeID;
    }

    /**
     * The canonical id is ignored, so two values with different ids but the same attributeID and
     * value text, e.g. attribute 3 with "Yes", are equal. The receiver's value must be non-null
     * because equals is called on it.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof AttributeValue)) {
            return false;
        }

        AttributeValue otherAttributeValue = (AttributeValue) object;

        int otherAttributeID = otherAttributeValue.getAttributeID();
        String otherValue = otherAttributeValue.getValue();

        return attributeID == otherAttributeID && value.equals(otherValue);
    }

}

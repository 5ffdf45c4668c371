/*
 * Holds filtering data: Filter is a changeable key and value pair. Filter.Definition describes one
 * filterable key, its display label and, optionally, a fixed list of allowed values parsed from
 * JSON. A Definition can be shown in a location list because it implements that adapter's item
 * type.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Adapters.LocationListAdapter;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filter implements Serializable {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static class Definition implements Serializable, LocationListAdapter.Item {
        private String key;
        private String label;
        @Nullable private ArrayList<String> predefinedValues;

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        @Nullable
        public static ArrayList<Definition> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String contentURLBase) {
            ArrayList<Definition> definitions = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Definition definition = Definition.fromJSON(jsonArray.getJSONObject(i), resultSet, contentURLBase);
                    if (definition != null) {
                        definitions.add(definition);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return definitions;
        }

        @Nullable
        public static Definition fromJSON(JSONObject obj, Provider.ResultSet resultSet, String contentURLBase) {
            try {
                String key = obj.getString("key");
                String label = obj.getString("label");
                // Stays null when "select_values" is absent, so a null list means no fixed values
                // were given. An empty list means the key was present but held no values.
                ArrayList<String> selectValues = null;
                if (obj.has("select_values")) {
                    selectValues = new ArrayList<>();
                    JSONArray selectValuesArray = obj.getJSONArray("select_values");
                    for (int i = 0; i < selectValuesArray.length(); i++) {
                        String selectValue = selectValuesArray.getString(i);
                        selectValues.add(selectValue);
                    }
                }
                return new Definition(key, label, selectValues);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public Definition(String key, String label, @Nullable ArrayList<String> predefinedValues) {
            this.key = key;
            this.label = label;
            this.predefinedValues = predefinedValues;
        }

        @Nullable
        public ArrayList<String> getPredefinedValues() {
            return predefinedValues;
        }

        /**
         * Replaces the stored list reference. Passing null makes the definition look as if it had
         * no predefined values.
         */
        public void setPredefinedValues(@Nullable ArrayList<String> predefinedValues) {
            this.predefinedValues = predefinedValues;
        }
    }
}

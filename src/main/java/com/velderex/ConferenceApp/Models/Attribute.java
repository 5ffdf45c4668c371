/*
 * Parses attribute records from JSON and answers which models an attribute applies to. The array
 * parser feeds each element to the object parser. The object parser reads id, label and the models
 * list, then stamps a key and a label onto the nested filter definition object before passing it
 * to the filter definition parser. The resulting filter definition is exposed through a getter,
 * while appliesForModel checks whether a model name appears in the parsed list.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.NonNull;

import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Attribute extends CanonicallyIdentifiable implements Serializable {

    private String label;

    private ArrayList<String> models;

    private Filter.Definition filterDefinition;

    @NonNull
    public static ArrayList<Attribute> fromJSON(
            @NonNull JSONArray jsonArray,
            @NonNull Provider.ResultSet resultSet,
            @NonNull String baseURL) {
        ArrayList<Attribute> attributes = new ArrayList<>();

        // Each object parse catches its own errors and yields null, which is skipped here. Only a
        // non-object element reaches this catch; it ends the loop, and the attributes read before
        // it are returned.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Attribute attribute = Attribute.fromJSON(jsonObject, resultSet, baseURL);

                if (attribute != null) {
                    attributes.add(attribute);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attributes;
    }

    @NonNull
    public static Attribute fromJSON(
            @NonNull JSONObject jsonObject,
            @NonNull Provider.ResultSet resultSet,
            @NonNull String baseURL) {
        Attribute result = null;

        try {
            // id, label, models and filter_definition are all required; a missing one throws and
            // the method returns null.
            int canonicalID = jsonObject.getInt("id");
            String label = jsonObject.getString("label");
            ArrayList<String> models = new ArrayList<>();
            JSONArray modelsJSONArray = jsonObject.getJSONArray("models");

            for (int i = 0; i < modelsJSONArray.length(); i++) {
                String model = modelsJSONArray.getString(i);

                models.add(model);
            }

            JSONObject filterDefinitionJSONObject = jsonObject.getJSONObject("filter_definition");

            // Writes into the caller's JSON object before parsing. The definition's key is derived
            // from the id, e.g. id 7 gives "attribute_7", and its label copies the attribute
            // label.
            filterDefinitionJSONObject.put("key", "attribute_" + canonicalID);
            filterDefinitionJSONObject.put("label", label);

            Filter.Definition filterDefinition = Filter.Definition.fromJSON(
                    filterDefinitionJSONObject, resultSet, baseURL);
            result = new Attribute(canonicalID, label, models, filterDefinition);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Attribute(int canonicalID,
                     String label,
                     ArrayList<String> models,
                     Filter.Definition filterDefinition) {
        this.canonicalID = canonicalID;
        this.label = label;
        this.models = models;
        this.filterDefinition = filterDefinition;
    }

    public Filter.Definition getFilterDefinition() {
        return filterDefinition;
    }

    public boolean appliesForModel(String otherModel) {
        // Linear scan with exact, case-sensitive matching. otherModel must be non-null because
        // equals is called on it, and an empty models list always yields false.
        for (String model : this.models) {
            if (otherModel.equals(model)) {
                return true;
            }
        }

        return false;
    }

}

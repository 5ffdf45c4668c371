/*
 * Parses programs and their categories from server JSON for the program list adapter.
 * Program.fromJSON resolves every id in "program_category_ids" against
 * resultSet.getProgramCategories(), so program categories must be in the result set before
 * programs are parsed. A program with any unknown category id is logged and rejected as a whole,
 * and the list parser leaves it out. The list parsers otherwise drop entries that fail to parse,
 * and stop at the first element that is not a JSON object.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.Nullable;
import android.util.Log;

import com.velderex.ConferenceApp.Adapters.ProgramListAdapter;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Program extends CanonicallyIdentifiable implements ProgramListAdapter.Item, Serializable {

    public static class Category extends CanonicallyIdentifiable implements ProgramListAdapter.Item, Serializable {
        /**
         * Declared in Category itself, so the constructor and getCanonicalID use this field rather
         * than an inherited one.
         */
        private int canonicalID;
        private String title;

        @Nullable
        public static ArrayList<Category> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet) {
            ArrayList<Category> categories = new ArrayList<>();
            try {
                // An empty array gives an empty list. A non-object element ends the loop and
                // returns the categories gathered up to that point.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Category category = fromJSON(jsonObject, resultSet);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
            }

            return categories;
        }

        @Nullable
        public static Category fromJSON(JSONObject jsonObject, Provider.ResultSet resultSet) {
            Category category;
            try {
                // Both "id" and "title" are required. Without either, the category comes back null
                // and the list parser drops it.
                int canonicalID = jsonObject.getInt("id");
                String title = jsonObject.getString("title");
                category = new Category(canonicalID, title);
            } catch (JSONException e) {
                e.printStackTrace();
                category = null;
            }
            return category;
        }

        public Category(int canonicalID, String title) {
            super();
            this.canonicalID = canonicalID;
            this.title = title;
        }

        @Override
        public int getCanonicalID() {
            return this.canonicalID;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    private int id;
    private String title;
    private ArrayList<Category> categories;

    @Nullable
    public static ArrayList<Program> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String baseURL) {
        ArrayList<Program> programs = new ArrayList<>();
        try {
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Program program = fromJSON(jsonObject, resultSet, baseURL);
                if(program != null) {
                    programs.add(program);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return programs;
    }

    @Nullable
    public static Program fromJSON(JSONObject jsonObject, Provider.ResultSet resultSet, String baseURL) {
        // Starts as null, so a JSONException, whose handler only prints the trace, still makes the
        // method return null.
        Program program = null;
        try {
            int canonicalID = jsonObject.getInt("id");
            String title = jsonObject.getString("title");
            ArrayList<Category> categories = new ArrayList<>();
            JSONArray jsonCategories = jsonObject.getJSONArray("program_category_ids");
            for(int i = 0; i < jsonCategories.length(); i++) {
                int categoryID = jsonCategories.getInt(i);
                Category category = (Category) findByCanonicalID(categoryID, resultSet.getProgramCategories());
                // One unknown category rejects the whole program. With ids [1, 9] and only
                // category 1 parsed, the log names id 9 and null is returned.
                if(category == null) {
                    Log.e(App.DEBUG_TAG, "Unable to deserialize program, category with id " + categoryID + " not found");
                    // Returning from inside the try means no program is built, and the caller's
                    // list loop then leaves it out.
                    return null;
                }
                categories.add(category);
            }
            program = new Program(canonicalID, title, categories);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return program;
    }

    public Program(int canonicalID, String title, ArrayList<Category> categories) {
        super();
        // Program declares no canonicalID, so this sets the field inherited from
        // CanonicallyIdentifiable, which getCanonicalID reads through super.
        this.canonicalID = canonicalID;
        this.title = title;
        this.categories = categories;
    }

    @Override
    public int getCanonicalID() {
        return super.getCanonicalID();
    }

    @Override
    public String getTitle() {
        return title;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }
}

/*
 * Turns server JSON into organizations and their categories, which the contact list and search
 * list adapters display. Categories are parsed on their own. Each organization's fromJSON resolves
 * its "organization_category_ids" against resultSet.getOrganizationCategories(), so the result set
 * must already hold the categories when organizations are parsed. The list parsers drop entries
 * whose single-object parse returns null, and stop at the first element that is not a JSON object,
 * keeping what they had gathered. Organizations sort by name and categories by title.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Adapters.ContactListAdapter;
import com.velderex.ConferenceApp.Adapters.SearchListAdapter;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Organization extends CanonicallyIdentifiable implements ContactListAdapter.Item, Serializable, Comparable<Organization>, SearchListAdapter.Item {
    private String name;

    /**
     * A category of organizations, holding its server id and title and sorted by title.
     */
    public static class Category extends CanonicallyIdentifiable implements Comparable<Category>, Serializable, ContactListAdapter.Item {
        private String title;

        @NonNull
        public static ArrayList<Category> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String baseURL) {
            ArrayList<Category> categories = new ArrayList<>();
            try {
                // If an element is not an object, getJSONObject throws and the loop ends. For an
                // array of a good entry, the number 5, then another good entry, only the first
                // category is returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Category category = fromJSON(jsonObject, resultSet, baseURL);
                    // An entry missing "id" or "title" comes back null and is dropped, and the
                    // loop goes on to the next entry.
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
        public static Category fromJSON(JSONObject jsonObject, Provider.ResultSet resultSet, String baseURL) {
            Category category;
            try {
                int canonicalID = jsonObject.getInt("id");
                String title = jsonObject.getString("title");
                category = new Category(canonicalID, title);
            } catch (JSONException e) {
                e.printStackTrace();
                category = null;
            }
            return category;
        }

        public Category(int canonicalID, @NonNull String title) {
            super();
            // Category declares no canonicalID of its own, so this sets the field inherited from
            // CanonicallyIdentifiable, which getCanonicalID reads back.
            this.canonicalID = canonicalID;
            this.title = title;
        }

        @Override
        public int getCanonicalID() {
            return this.canonicalID;
        }

        @Override
        public int compareTo(@NonNull Category another) {
            // Plain String ordering is case-sensitive. "Zoo" sorts before "art" because uppercase
            // letters have lower char values.
            return title.compareTo(another.getTitle());
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Declared in Organization itself, so the constructor and getCanonicalID use this field rather
     * than the inherited one.
     */
    private int canonicalID;
    /**
     * Holds the same list object that was passed to the constructor. getCategories hands out that
     * list, so a change made through either reference shows here.
     */
    ArrayList<Category> categories;
    private String contentURL;

    @NonNull
    public static ArrayList<Organization> fromJSON(@NonNull JSONArray jsonArray, @NonNull Provider.ResultSet resultSet, @NonNull String baseURL) {
        ArrayList<Organization> organizations = new ArrayList<>();
        try {
            // An empty array gives an empty list. A non-object element ends the loop and keeps the
            // organizations parsed so far.
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Organization organization = fromJSON(jsonObject, resultSet, baseURL);
                if(organization != null) {
                    organizations.add(organization);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return organizations;
    }

    @Nullable
    public static Organization fromJSON(@NonNull JSONObject jsonObject, @NonNull Provider.ResultSet resultSet, @NonNull String baseURL) {
        Organization organization;
        try {
            int canonicalID = jsonObject.getInt("id");
            String name = jsonObject.getString("name");
            String contentURL = jsonObject.getString("content_url");
            // The ids array is required. Without it a JSONException is thrown and the whole
            // organization becomes null.
            JSONArray jsonCategories = jsonObject.getJSONArray("organization_category_ids");
            ArrayList<Category> categories = new ArrayList<>();
            for(int i = 0; i < jsonCategories.length(); i++) {
                int categoryID = jsonCategories.getInt(i);
                // Each id is looked up among the categories already in the result set, and the
                // list keeps the order of the ids array.
                Category category = (Category) findByCanonicalID(categoryID, resultSet.getOrganizationCategories());
                categories.add(category);
            }
            // The categories list is built fresh for each organization, so organizations never
            // share a list with each other.
            organization = new Organization(canonicalID, name, contentURL, categories);
        } catch (JSONException e) {
            e.printStackTrace();
            organization = null;
        }
        return organization;
    }

    public Organization(int canonicalID, @NonNull String name, @NonNull String contentURL, @NonNull ArrayList<Category> categories) {
        super();
        this.canonicalID = canonicalID;
        this.name = name;
        this.categories = categories;
        this.contentURL = contentURL;
    }

    @NonNull
    @Override
    public String getTitle() {
        // Adapters that ask for a title get the organization's name.
        return name;
    }

    @Override
    public int compareTo(@NonNull Organization another) {
        // Uses the same case-sensitive String ordering as categories, here applied to names.
        return name.compareTo(another.getName());
    }

    public String getName() {
        return name;
    }

    @Override
    public int getCanonicalID() {
        return canonicalID;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public String getContentURL() {
        return contentURL;
    }
}

/*
 * Models contacts with their name parts, edit permission, scaled thumbnail URLs and contact
 * categories, and parses both contacts and categories from JSON. Categories must already be in the
 * result set before contacts are parsed, because each contact resolves its contact_category_ids
 * there and is dropped when one is missing. Display and sorting go through buildName: getFullName
 * feeds the title, and getSortName drives compareTo. The nested Filter pairs a key with a value,
 * and its Definition pairs a key with a label, each parsed from JSON in the same array-then-object
 * way.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.velderex.ConferenceApp.Adapters.ContactListAdapter;
import com.velderex.ConferenceApp.Adapters.SearchListAdapter;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends CanonicallyIdentifiable
        implements ContactListAdapter.Item, SearchListAdapter.Item, Comparable<Contact>,
        Serializable {

    /**
     * Contact category identified by id and ordered alphabetically by name through compareTo.
     */
    public static class Category extends CanonicallyIdentifiable
            implements ContactListAdapter.Item, Comparable<Category>, Serializable {

        private int canonicalID;

        private String name;

        @Nullable
        public static ArrayList<Category> fromJSON(JSONArray jsonArray,
                                                   Provider.ResultSet resultSet,
                                                   String baseURL) {
            ArrayList<Category> contactCategories = new ArrayList<>();

            // Categories that fail to parse are null and skipped. A non-object element ends the
            // loop here with the categories read so far.
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Category contactCategory = Category.fromJSON(jsonObject, resultSet, baseURL);

                    if (contactCategory != null) {
                        contactCategories.add(contactCategory);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return contactCategories;
        }

        @Nullable
        public static Category fromJSON(JSONObject jsonObject,
                                        Provider.ResultSet resultSet,
                                        String baseURL) {
            Category result = null;

            try {
                int canonicalID = jsonObject.getInt("id");
                String name = jsonObject.getString("name");

                result = new Category(canonicalID, name);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        public Category(int canonicalID, String name) {
            this.canonicalID = canonicalID;
            this.name = name;
        }

        /**
         * Uses case-sensitive String order, so "Zorg" sorts before "arts"; both names must be
         * non-null.
         */
        public int compareTo(Category contactCategory) {
            String otherName = contactCategory.getName();

            return this.name.compareTo(otherName);
        }

        public int getCanonicalID() {
            return this.canonicalID;
        }

        public String getName() {
            return this.name;
        }

    }

    /**
     * A key/value pair with setters, plus a Definition that names a filter key and gives it a
     * display label.
     */
    public static class Filter implements Serializable {

        public static class Definition implements Serializable {

            private String key;

            private String label;

            public String getKey() {
                return this.key;
            }

            public String getLabel() {
                return this.label;
            }

            @Nullable
            public static ArrayList<Definition> fromJSON(JSONArray jsonArray,
                                                         Provider.ResultSet resultSet,
                                                         String baseURL) {
                ArrayList<Definition> result = new ArrayList<>();

                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Definition filterDefinition
                                = Definition.fromJSON(jsonObject, resultSet, baseURL);

                        if (filterDefinition != null) {
                            result.add(filterDefinition);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }

            @Nullable
            public static Definition fromJSON(JSONObject jsonObject,
                                              Provider.ResultSet resultSet,
                                              String baseURL) {
                Definition result = null;

                try {
                    // Both key and label are required; a missing one makes this return null, which
                    // the array parser skips.
                    String key = jsonObject.getString("key");
                    String label = jsonObject.getString("label");

                    result = new Definition(key, label);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return result;
            }

            public Definition(String key, String label) {
                this.key = key;
                this.label = label;
            }

        }

        private String key;

        private String value;

        public String getKey() {
            return this.key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return this.value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    private int canonicalID;

    private String prefix;

    private String firstName;

    private String middleName;

    private String lastName;

    private String suffix;

    private boolean canEdit;

    /**
     * Maps scale keys such as "2x" to full URLs; null when the JSON has no thumbnail object.
     */
    @Nullable
    HashMap<String, String> thumbnail;

    private ArrayList<Category> categories;

    @Nullable
    public static ArrayList<Contact> fromJSON(
            JSONArray jsonArray,
            Provider.ResultSet resultSet,
            String baseURL) {
        ArrayList<Contact> contacts = new ArrayList<>();

        try {
            // Contacts that fail to parse, including those with an unknown category, are null and
            // skipped. A non-object element stops the loop here.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Contact contact = Contact.fromJSON(jsonObject, resultSet, baseURL);

                if (contact != null) {
                    contacts.add(contact);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return contacts;
    }

    @Nullable
    public static Contact fromJSON(JSONObject jsonObject,
                                   Provider.ResultSet resultSet,
                                   String baseURL) {
        Contact result = null;

        try {
            // id, first_name, last_name and contact_category_ids are required. prefix, middle_name
            // and suffix must be present, but any of them may be JSON null.
            int canonicalID = jsonObject.getInt("id");
            // A JSON null prefix, middle name or suffix stays null, so buildName leaves it out.
            String prefix = JSONObject.NULL.equals(jsonObject.get("prefix")) ? null : jsonObject.getString("prefix");
            String firstName = jsonObject.getString("first_name");
            String middleName = JSONObject.NULL.equals(jsonObject.get("middle_name")) ? null : jsonObject.getString("middle_name");
            String lastName = jsonObject.getString("last_name");
            String suffix = JSONObject.NULL.equals(jsonObject.get("suffix")) ? null : jsonObject.getString("suffix");

            // can_edit is optional: a missing value, or one that isn't a boolean or a boolean
            // string, leaves canEdit false.
            boolean canEdit = false;

            // TODO: Don't ignore this...
            try {
                canEdit = jsonObject.getBoolean("can_edit");
            } catch (JSONException ignored) {

            }

            HashMap<String, String> thumbnail;

            // A missing or non-object thumbnail falls to the catch and leaves thumbnail null,
            // which getThumbnail turns into a null result.
            try {
                JSONObject thumbnailJSONObject = jsonObject.getJSONObject("thumbnail");

                thumbnail = new HashMap<>();

                // length() is 0 for an empty object, whose names() is null, so the map stays
                // empty.
                for (int i = 0; i < thumbnailJSONObject.length(); ++i) {
                    String key = thumbnailJSONObject.names().getString(i);

                    // Each stored path is prefixed with baseURL, e.g. base "B" and {"2x":
                    // "/a.png"} yield 2x mapped to "B/a.png".
                    thumbnail.put(key, baseURL + thumbnailJSONObject.get(key));
                }
            } catch (JSONException e) {
                thumbnail = null;
            }

            ArrayList<Category> categories = new ArrayList<>();
            JSONArray categoryCanonicalIDs = jsonObject.getJSONArray("contact_category_ids");

            // Each id is resolved against the result set's categories. contact_category_ids is
            // required, and an empty array yields a contact with no categories.
            for (int i = 0; i < categoryCanonicalIDs.length(); ++i) {
                int categoryCanonicalID = categoryCanonicalIDs.getInt(i);
                Category category = (Category) CanonicallyIdentifiable.findByCanonicalID(
                        categoryCanonicalID, resultSet.getContactCategories());

                if (category == null) {
                    Log.e(App.DEBUG_TAG,
                            "Unable to deserialize contact, category with " +
                                    "canonicalID " + categoryCanonicalID + " not found");

                    // One unresolved category rejects the whole contact instead of keeping it with
                    // partial categories; the array parser then skips it.
                    return null;
                }

                categories.add(category);
            }

            result = new Contact(canonicalID, prefix, firstName, middleName, lastName, suffix,
                    canEdit, thumbnail, categories);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Contact(int canonicalID,
                   String prefix,
                   String firstName,
                   String middleName,
                   String lastName,
                   String suffix,
                   boolean canEdit,
                   HashMap<String, String> thumbnail,
                   ArrayList<Category> categories) {
        this.canonicalID = canonicalID;
        this.prefix = prefix;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.suffix = suffix;
        this.canEdit = canEdit;
        this.thumbnail = thumbnail;
        this.categories = categories;
    }

    public int getCanonicalID() {
        return this.canonicalID;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getMiddleName() {
        return this.middleName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public boolean getCanEdit() {
        return this.canEdit;
    }

    /**
     * Looks up the key formed from the scale, e.g. 2 becomes "2x". Returns null when there is no
     * thumbnail map or when the scale has no entry.
     */
    public String getThumbnail(Integer scale) {
        return this.thumbnail != null ? this.thumbnail.get(Integer.toString(scale) + "x") : null;
    }

    /**
     * Null components are skipped and the rest joined with single spaces, e.g. {null, "Ann", null,
     * "Lee"} gives "Ann Lee". A part sent as JSON null is parsed as null and left out; empty
     * ones are kept.
     */
    public String buildName(String[] components) {
        StringBuilder result = new StringBuilder("");

        for (String component : components) {
            if (component != null) {
                if (result.length() > 0) {
                    result.append(" ");
                }

                result.append(component);
            }
        }

        return result.toString();
    }

    /**
     * Prefix, first, middle and last name in display order, with the suffix not included; e.g. a
     * null prefix and middle name give "Ann Lee".
     */
    public String getFullName() {
        return this.buildName(new String[]{this.prefix, this.firstName, this.middleName,
                this.lastName});
    }

    /**
     * Last name first, so compareTo orders by last name before first name, e.g. "Lee Ann Marie";
     * prefix and suffix are left out.
     */
    public String getSortName() {
        return this.buildName(new String[]{this.lastName, this.firstName, this.middleName});
    }

    /**
     * Never returns null: a null category list is replaced by a fresh empty list, so changes made
     * to that list aren't kept.
     */
    public ArrayList<Category> getCategories() {
        return this.categories != null ? this.categories : new ArrayList<Category>();
    }

    /**
     * Compares the sort names with case-sensitive String order, so "Lee Ann" comes before "de
     * Vries Bo".
     */
    public int compareTo(Contact contact) {
        String otherSortName = contact.getSortName();

        return this.getSortName().compareTo(otherSortName);
    }

    /**
     * The title is the full name, so it carries the prefix and middle name but not the suffix.
     */
    @NonNull
    public String getTitle() {
        return this.getFullName();
    }

}

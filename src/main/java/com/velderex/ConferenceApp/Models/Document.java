/*
 * Turns server or offline JSON into Document and Document.Category objects and holds the settings
 * for showing a list of documents. Documents refer to categories by id and look them up in the
 * categories already held by the Provider.ResultSet. So the categories must be parsed and stored
 * there before documents are parsed, or every document that names a category is rejected. A
 * document's content URL depends on the base: a base starting with "http" gets the relative path
 * joined by a slash, and any other base is treated as a directory and becomes a file URI.
 * Documents and categories sort by title, and DisplayMode groups a screen title, a document type,
 * an ordering choice and the provider that supplies the documents.
 */
package com.velderex.ConferenceApp.Models;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.velderex.ConferenceApp.Adapters.DocumentListAdapter;
import com.velderex.ConferenceApp.Adapters.SearchListAdapter;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.DocumentProvider;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Document extends CanonicallyIdentifiable implements DocumentListAdapter.Item, SearchListAdapter.Item, Comparable<Document>, Serializable {
    @NonNull private String title;
    @NonNull private String documentType;
    @NonNull private String contentURL;
    @NonNull private List<Category> categories;

    /**
     * Parses each element in order and keeps only those the single-object parser accepts, so bad
     * entries are dropped one by one. A JSONException from getJSONObject, when an element is not
     * an object, ends the loop. The list parsed up to that point, possibly empty, is then
     * returned.
     */
    @Nullable public static ArrayList<Document> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String contentURLBase)
    {
        ArrayList<Document> documents = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Document document = Document.fromJSON(jsonArray.getJSONObject(i), resultSet, contentURLBase);
                if (document != null) {
                    documents.add(document);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return documents;
    }

    /**
     * Returns null when any required key is missing or has the wrong type, or when any listed
     * category id is not found. A document is never built with only some of its categories.
     */
    @Nullable public static Document fromJSON(JSONObject obj, Provider.ResultSet resultSet, String contentURLBase)
    {
        try {
            int id = obj.getInt("id");
            String title = obj.getString("title");
            String documentType = obj.getString("document_type");
            String contentURL;
            // Any base starting with "http", https included, counts as online. The relative path
            // is joined with one "/", so a base that already ends in "/" gives a double slash.
            if (contentURLBase.startsWith("http")) { // online
                contentURL = contentURLBase + "/" + obj.getString("content_url");
            }
            else { // local / offline
                // offline, relative paths are relative to the base directory
                File baseDir = new File(contentURLBase);
                contentURL = Uri.fromFile(new File(baseDir, obj.getString("content_url"))).toString();
            }
            ArrayList<Category> categories = new ArrayList<>();
            // The key is required, but an empty array is accepted and gives a document with an
            // empty category list.
            JSONArray categoryIDs = obj.getJSONArray("document_category_ids");
            for(int i = 0; i < categoryIDs.length(); i++) {
                int categoryID = categoryIDs.getInt(i);
                // The id is matched against the canonical ids of the categories already in the
                // result set. The cast assumes that list holds Document.Category objects.
                Category category = (Category)CanonicallyIdentifiable.findByCanonicalID(categoryID, resultSet.getDocumentCategories());
                if (category != null) {
                    categories.add(category);
                }
                else {
                    Log.e(App.DEBUG_TAG, "Unable to deserialize document, category with id " + categoryID + " not found");
                    // One unknown category rejects the whole document rather than just skipping
                    // that category.
                    return null;
                }
            }
            return new Document(id, title, documentType, contentURL, categories);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Document(int canonicalID, String title, String documentType, String contentURL, List<Category> categories)
    {
        this.canonicalID = canonicalID;
        this.title = title;
        this.documentType = documentType;
        this.contentURL = contentURL;
        this.categories = categories;
    }

    public int compareTo(Document other)
    {
        // Uses String.compareTo, which orders by character code and is case sensitive, so "Zeta"
        // sorts before "alpha".
        return this.title.compareTo(other.getTitle());
    }

    @Override
    @NonNull public String getTitle() {
        return this.title;
    }

    @NonNull public String getDocumentType() {
        return this.documentType;
    }

    @NonNull public String getContentURL() {
        return this.contentURL;
    }

    @NonNull public List<Category> getCategories() {
        return this.categories;
    }

    /**
     * A document category, identified by the inherited canonical id and sorted by title. Documents
     * hold references to these same objects, found through the result set.
     */
    public static class Category extends CanonicallyIdentifiable implements DocumentListAdapter.Item, Comparable<Category>, Serializable {
        private String title;

        /**
         * Uses the same skip-bad-entries loop as the document list parser; a non-object element
         * ends the loop early.
         */
        @Nullable public static ArrayList<Category> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet)
        {
            ArrayList<Category> documentCategories = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Category category = Category.fromJSON(jsonArray.getJSONObject(i), resultSet);
                    if (category != null) {
                        documentCategories.add(category);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return documentCategories;
        }

        @Nullable public static Category fromJSON(JSONObject obj, Provider.ResultSet resultSet)
        {
            try {
                int id = obj.getInt("id");
                String title = obj.getString("title");

                return new Category(id, title);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public int compareTo(Category other)
        {
            return this.title.compareTo(other.getTitle());
        }

        public Category(int id, String title)
        {
            this.canonicalID = id;
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
    }
    /**
     * Describes one way of listing documents: the screen title, the document type to show, whether
     * to group by category or list alphabetically, and the DocumentProvider to read from.
     */
    public static class DisplayMode implements Serializable {
        public enum Order {CATEGORIZED, ALPHABETIC};
        @NonNull String title;
        @NonNull String documentType;
        @NonNull Order order;
        @NonNull DocumentProvider provider;
        public DisplayMode(@NonNull String title, @NonNull String documentType, @NonNull Order order, @NonNull DocumentProvider provider)
        {
            this.title = title;
            this.documentType = documentType;
            this.order = order;
            this.provider = provider;
        }
        @NonNull public String getTitle() {
            return this.title;
        }
        @NonNull public String getDocumentType() {
            return this.documentType;
        }
        @NonNull public Order getOrder() {
            return this.order;
        }
        @NonNull public DocumentProvider getProvider() {
            return this.provider;
        }
    }

}

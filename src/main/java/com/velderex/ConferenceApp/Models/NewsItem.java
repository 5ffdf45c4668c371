/*
 * Parses news items and their categories from JSON. Categories must be parsed and stored in the
 * Provider.ResultSet first, because each news item resolves its single "news_item_category_id"
 * against resultSet.getNewsItemCategories(). An item whose category cannot be found is logged and
 * dropped, as is any item missing a required key. Post dates are parsed as ISO 8601 strings
 * through Joda and kept as java.util.Date.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.Nullable;
import android.util.Log;

import com.velderex.ConferenceApp.Adapters.NewsListAdapter;
import com.velderex.ConferenceApp.App;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements NewsListAdapter.Item, Serializable
{
    private int id;
    private String title;
    private Date postTime;
    private Category category;

    @Nullable
    public static ArrayList<NewsItem> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String contentURLBase)
    {
        // Rejected items are left out. A non-object element ends the loop, and the items parsed so
        // far are returned.
        ArrayList<NewsItem> newsItems = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                NewsItem newsItem = NewsItem.fromJSON(jsonArray.getJSONObject(i), resultSet, contentURLBase);
                if (newsItem != null) {
                    newsItems.add(newsItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsItems;
    }

    @Nullable
    public static NewsItem fromJSON(JSONObject obj, Provider.ResultSet resultSet, String contentURLBase)
    {
        try {
            int id = obj.getInt("id");
            String title = obj.getString("title");
            String postTimeStr = obj.getString("date");
            // Joda parses the "date" string as an ISO 8601 date-time; toDate keeps the same
            // instant.
            DateTime dateTime = new DateTime(postTimeStr);
            Date postTime = dateTime.toDate();
            int categoryID = obj.getInt("news_item_category_id");
            // The cast assumes the result set's news category list holds NewsItem.Category
            // objects, which the list parser below produces.
            NewsItem.Category category = (NewsItem.Category)CanonicallyIdentifiable.findByCanonicalID(categoryID, resultSet.getNewsItemCategories());
            if (category == null) {
                Log.e(App.DEBUG_TAG, "Unable to deserialize news item, category with id " + categoryID + " not found");
                // An unknown category id rejects the news item instead of keeping it without a
                // category.
                return null;
            } else {
                return new NewsItem(id, title, postTime, category);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public NewsItem(int id, String title, Date postTime, Category category)
    {
        this.id = id;
        this.title = title;
        this.postTime = postTime;
        this.category = category;
    }

    public int getId()
    {
        return id;
    }
    public String getTitle() {
        return title;
    }
    public Date getPostTime() {
        return postTime;
    }
    public Category getCategory() {
        return category;
    }

    /**
     * A news category identified by the inherited canonical id. It is itself a news list item, so
     * categories and items can share one list.
     */
    public static class Category extends CanonicallyIdentifiable implements NewsListAdapter.Item, Serializable
    {
        private String title;

        @Nullable public static ArrayList<Category> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String contentURLBase)
        {
            // Same skip-bad-entries loop; these objects are what news items later look up by id.
            ArrayList<Category> categories = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Category category = Category.fromJSON(jsonArray.getJSONObject(i), resultSet, contentURLBase);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return categories;
        }

        @Nullable public static Category fromJSON(JSONObject obj, Provider.ResultSet resultSet, String contentURLBase)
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

        public Category(int id, String title)
        {
            this.canonicalID = id;
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}

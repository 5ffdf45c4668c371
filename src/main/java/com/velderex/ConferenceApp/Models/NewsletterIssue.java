/*
 * Parses newsletter issues from JSON into objects holding an id, a title and a content URL. The
 * list parser keeps every entry that has all three keys and drops the rest. The issues can be
 * shown by both the newsletter issue list and the news list, since the class implements both
 * adapters' item types.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Adapters.NewsListAdapter;
import com.velderex.ConferenceApp.Adapters.NewsletterIssueListAdapter;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsletterIssue implements Serializable, NewsletterIssueListAdapter.Item, NewsListAdapter.Item {
    private int canonicalID;
    private String title;
    private String contentURL;

    public NewsletterIssue(int canonicalID, String title, String contentURL) {
        this.canonicalID = canonicalID;
        this.title = title;
        this.contentURL = contentURL;
    }

    @NonNull
    public static ArrayList<NewsletterIssue> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String contentURLBase)
    {
        // Entries missing a key are skipped. A non-object element ends the loop, and the issues
        // parsed so far are returned.
        ArrayList<NewsletterIssue> newsletterIssues = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                NewsletterIssue newsletterIssue = NewsletterIssue.fromJSON(obj, resultSet, contentURLBase);
                if (newsletterIssue != null) {
                    newsletterIssues.add(newsletterIssue);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsletterIssues;
    }

    @Nullable
    public static NewsletterIssue fromJSON(JSONObject obj, Provider.ResultSet resultSet, String contentURLBase)
    {
        try {
            int id = obj.getInt("id");
            String title = obj.getString("title");

            // The URL is stored exactly as given; contentURLBase is not applied here, unlike
            // Document and Location.
            String contentURL = obj.getString("content_url");

            return new NewsletterIssue(id, title, contentURL);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public String getContentURL()
    {
        return this.contentURL;
    }
}

/*
 * Parses events from JSON into Event objects, one list at a time, dropping entries that lack
 * required keys. Start and end dates are read only for scheduled events and are otherwise left
 * null. An optional thumbnail object becomes a map from size keys to URLs prefixed with the base.
 * getThumbnail then looks up that map by width. The content URL is stored exactly as given in the
 * JSON.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable
{

    private int canonicalID;
    private String title;
    private boolean isScheduled;
    private Date startDate;
    private Date endDate;
    private String[] targetGroups;
    private HashMap<String, String> thumbnail;
    private String contentURL;

    public Event(int canonicalID, String title, boolean isScheduled, Date startDate, Date endDate, String[] targetGroups, HashMap<String, String> thumbnail, String contentURL)
    {
        this.canonicalID = canonicalID;
        this.title = title;
        this.isScheduled = isScheduled;
        this.startDate = startDate;
        this.endDate = endDate;
        this.targetGroups = targetGroups;
        this.thumbnail = thumbnail;
        this.contentURL = contentURL;
    }

    @NonNull
    public static ArrayList<Event> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String contentURLBase)
    {
        // Invalid events are skipped. A non-object element throws from getJSONObject, which ends
        // the loop, and the events parsed so far are returned.
        ArrayList<Event> events = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                Event event = Event.fromJSON(obj, resultSet, contentURLBase);
                if (event != null) {
                    events.add(event);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return events;
    }

    @Nullable
    public static Event fromJSON(JSONObject obj, Provider.ResultSet resultSet, String contentURLBase)
    {
        try {
            int id = obj.getInt("id");
            String title = obj.getString("title");
            boolean isScheduled = obj.getBoolean("is_scheduled");

            // Unscheduled events keep null dates, so callers of getStartDate and getEndDate must
            // handle null.
            Date startDate = null;
            Date endDate = null;
            if (isScheduled) {
                String startDateStr = obj.getString("start_date");
                // Joda's DateTime parses the string as an ISO 8601 date-time, and toDate converts
                // it to the same instant as a java.util.Date.
                DateTime startDateTime = new DateTime(startDateStr);
                startDate = startDateTime.toDate();

                String endDateStr = obj.getString("end_date");
                DateTime endDateTime = new DateTime(endDateStr);
                endDate = endDateTime.toDate();
            }

            ArrayList<String> targetGroups = new ArrayList<String>();
            JSONArray targetGroupArray = obj.getJSONArray("target_groups");
            for (int i = 0; i < targetGroupArray.length(); i++) {
                String targetGroup = targetGroupArray.getString(i);
                targetGroups.add(targetGroup);
            }

            HashMap<String, String> thumbnail;
            // The inner catch makes the thumbnail optional: a missing or non-object "thumbnail"
            // gives a null map and does not reject the event. A failure partway through the keys
            // also sets the whole map to null.
            try {
                JSONObject thumbnailObj = obj.getJSONObject("thumbnail");
                thumbnail = new HashMap<String, String>();
                for (int i = 0; i < thumbnailObj.names().length(); i++) {
                    String key = thumbnailObj.names().getString(i);
                    // The base is prefixed with no separator, unlike the slash joining used for
                    // content URLs elsewhere. For example, base "B/" with value "t.png" gives
                    // "B/t.png".
                    thumbnail.put(key, contentURLBase + thumbnailObj.get(key));
                }
            }
            catch (JSONException e) {
                // thumbnail is optional
                thumbnail = null;
            }

            // Unlike the thumbnails, the content URL is not combined with contentURLBase.
            String contentURL = obj.getString("content_url");

            return new Event(id, title, isScheduled, startDate, endDate, targetGroups.toArray(new String[targetGroups.size()]), thumbnail, contentURL);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getTitle()
    {
        return this.title;
    }

    public boolean getIsScheduled()
    {
        return this.isScheduled;
    }

    public Date getStartDate()
    {
        return this.startDate;
    }

    public Date getEndDate()
    {
        return this.endDate;
    }

    public String[] getTargetGroups()
    {
        return this.targetGroups;
    }

    public String getContentURL()
    {
        return this.contentURL;
    }

    public String getThumbnail(Integer width)
    {
        if (this.thumbnail != null) {
            // The map key is the width followed by "x", so a width of 200 looks up "200x". The
            // result is null when there is no thumbnail map or no entry of that size, and a null
            // width throws NullPointerException.
            return this.thumbnail.get(width.toString() + "x");
        }
        else {
            return null;
        }
    }

}

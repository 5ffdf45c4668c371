/*
 * Builds schedule entries from server JSON for the schedule and search list adapters. Each item's
 * "program_item_section_id" is resolved against resultSet.getProgramItemSections(), so sections
 * must be parsed before items. An item whose section is unknown is logged and dropped. Items keep
 * their id in a field of their own and sort by date.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.Nullable;
import android.util.Log;

import com.velderex.ConferenceApp.Adapters.ScheduleListAdapter;
import com.velderex.ConferenceApp.Adapters.SearchListAdapter;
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

public class ProgramItem implements ScheduleListAdapter.Item, SearchListAdapter.Item, Comparable<ProgramItem>, Serializable {
    private int canonicalID;
    private String title;
    private Date date;
    private boolean hideDateTime;
    private boolean canEvaluate;
    private String type;
    private ProgramItemSection programItemSection;

    @Nullable
    public static ArrayList<ProgramItem> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String baseURL) {
        ArrayList<ProgramItem> programItems = new ArrayList<>();
        try {
            // Stops at the first element that is not a JSON object and returns the items parsed up
            // to then. Items that parse to null are dropped.
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProgramItem programItem = fromJSON(jsonObject, resultSet, baseURL);
                if(programItem != null) {
                    programItems.add(programItem);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return programItems;
    }

    @Nullable
    public static ProgramItem fromJSON(JSONObject jsonObject, Provider.ResultSet resultSet, String baseURL) {
        ProgramItem item;
        try {
            int canonicalID = jsonObject.getInt("id");
            String title = jsonObject.getString("title");
            String dateString = jsonObject.getString("date");
            // Joda-Time parses the ISO 8601 string into an instant. A malformed string throws
            // IllegalArgumentException, which the JSONException handler below does not catch, so
            // it reaches the caller.
            Date date = new DateTime(dateString).toDate();
            // Both flags are required. If either is missing, the item is treated as unparseable
            // and comes back null.
            boolean hideDateTime = jsonObject.getBoolean("hide_date_time");
            boolean canEvaluate = jsonObject.getBoolean("can_evaluate");
            String type = jsonObject.getString("type");
            int programItemSectionCanonicalID = jsonObject.getInt("program_item_section_id");
            // Called through the class name because ProgramItem does not extend
            // CanonicallyIdentifiable.
            ProgramItemSection programItemSection = (ProgramItemSection) CanonicallyIdentifiable.findByCanonicalID(programItemSectionCanonicalID, resultSet.getProgramItemSections());
            // A missing section rejects the item. Section id 12 with no parsed section 12 logs
            // that id and returns null.
            if(programItemSection == null) {
                Log.e(App.DEBUG_TAG, "Unable to deserialize programItem, program item section with id " + programItemSectionCanonicalID + " not found");
                return null;
            }
            item = new ProgramItem(canonicalID, title, date, hideDateTime, canEvaluate, type, programItemSection);
        } catch (JSONException e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public ProgramItem(int canonicalID, String title, Date date, boolean hideDateTime, boolean canEvaluate, String type, ProgramItemSection programItemSection) {
        super();
        this.canonicalID = canonicalID;
        this.title = title;
        this.date = date;
        this.hideDateTime = hideDateTime;
        this.canEvaluate = canEvaluate;
        this.type = type;
        this.programItemSection = programItemSection;
    }

    @Override
    public int compareTo(ProgramItem another) {
        // Items sort in time order by their parsed instant. Two items at the same time compare as
        // equal even if their titles differ.
        return date.compareTo(another.getDate());
    }

    public int getCanonicalID() {
        return this.canonicalID;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public boolean getHideDateTime() {
        return hideDateTime;
    }

    public boolean getCanEvaluate() {
        return canEvaluate;
    }

    public String getType() {
        return type;
    }

    public ProgramItemSection getProgramItemSection() {
        return programItemSection;
    }
}

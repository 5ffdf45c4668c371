/*
 * Parses the sections that group schedule items under a program, for the schedule list adapter.
 * Each section's "program_id" is looked up in resultSet.getPrograms(). That puts section parsing
 * after programs and before program items, which in turn look up sections. A section with an
 * unknown program is logged and dropped.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.Nullable;
import android.util.Log;

import com.velderex.ConferenceApp.Adapters.ScheduleListAdapter;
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

public class ProgramItemSection extends CanonicallyIdentifiable implements ScheduleListAdapter.Item, Serializable {
    /**
     * Declared here, so the constructor and getCanonicalID use this field rather than the
     * inherited one.
     */
    private int canonicalID;
    private String title;
    private Date date;
    private boolean expandedByDefault;
    private Program program;

    @Nullable
    public static ArrayList<ProgramItemSection> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String baseURL) {
        ArrayList<ProgramItemSection> programItemSections = new ArrayList<>();
        try {
            // An empty array gives an empty list. A non-object element ends the loop and keeps the
            // sections parsed so far.
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ProgramItemSection programItemSection = fromJSON(jsonObject, resultSet, baseURL);
                if(programItemSection != null) {
                    programItemSections.add(programItemSection);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return programItemSections;
    }

    @Nullable
    public static ProgramItemSection fromJSON(JSONObject jsonObject, Provider.ResultSet resultSet, String baseURL) {
        ProgramItemSection section;
        try {
            int canonicalID = jsonObject.getInt("id");
            String title = jsonObject.getString("title");
            String dateString = jsonObject.getString("date");
            // Same ISO 8601 parsing as for program items. A bad date throws
            // IllegalArgumentException, which gets past the JSONException handler.
            Date date = new DateTime(dateString).toDate();
            // Required. A section without "expanded_by_default" is dropped as unparseable.
            boolean expandedByDefault = jsonObject.getBoolean("expanded_by_default");
            int programCanonicalID = jsonObject.getInt("program_id");
            Program program = (Program) findByCanonicalID(programCanonicalID, resultSet.getPrograms());
            // Returning from inside the try means no section is built. A program_id of 4 with no
            // program 4 parsed gives null.
            if(program == null) {
                Log.e(App.DEBUG_TAG, "Unable to deserialize scheduleItem, program with id " + programCanonicalID + " not found");
                return null;
            }
            section = new ProgramItemSection(canonicalID, title, date, expandedByDefault, program);
        } catch (JSONException e) {
            e.printStackTrace();
            section = null;
        }
        return section;
    }

    public ProgramItemSection(int canonicalID, String title, Date date, boolean expandedByDefault, Program program) {
        super();
        this.canonicalID = canonicalID;
        this.title = title;
        this.date = date;
        this.expandedByDefault = expandedByDefault;
        this.program = program;
    }

    @Override
    public int getCanonicalID() {
        return canonicalID;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public boolean isExpandedByDefault() {
        return expandedByDefault;
    }

    public Program getProgram() {
        return program;
    }
}

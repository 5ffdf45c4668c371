/*
 * Models a conversation by its id and the names of the other participants, parsed from JSON and
 * shown through getTitle. The array parser hands each element to the object parser, which copies
 * other_participant_names into a fixed-size array. getTitle joins those names into a Dutch title.
 */
package com.velderex.ConferenceApp.Models;

import android.support.annotation.Nullable;

import com.google.common.base.Joiner;
import com.velderex.ConferenceApp.Adapters.ConversationListAdapter;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Providers.Provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation extends CanonicallyIdentifiable implements Serializable,
        ConversationListAdapter.Item {

    private int canonicalID;

    private String[] otherParticipantNames;

    public Conversation(int canonicalID, String[] otherParticipantNames) {
        this.canonicalID = canonicalID;
        this.otherParticipantNames = otherParticipantNames;
    }

    @Nullable
    public static ArrayList<Conversation> fromJSON(
            JSONArray jsonArray,
            Provider.ResultSet resultSet, String baseURL) {
        ArrayList<Conversation> conversations = new ArrayList<>();

        try {
            // A non-object element throws here and ends the loop, returning the conversations read
            // before it.
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Conversation conversation = Conversation.fromJSON(jsonObject, resultSet, baseURL);

                conversations.add(conversation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return conversations;
    }

    @Nullable
    public static Conversation fromJSON(
            JSONObject jsonObject,
            Provider.ResultSet resultSet,
            String baseURL) {
        Conversation result = null;

        try {
            // A missing id or a missing other_participant_names array throws, and the method
            // returns null.
            int canonicalID = jsonObject.getInt("id");
            JSONArray otherParticipantNamesJSONArray
                    = jsonObject.getJSONArray("other_participant_names");
            // The array is sized from the JSON array, so an empty list gives a zero-length array
            // and a title of just "gesprek met ".
            String[] otherParticipantNames = new String[otherParticipantNamesJSONArray.length()];

            for (int i = 0; i < otherParticipantNamesJSONArray.length(); ++i){
                otherParticipantNames[i] = otherParticipantNamesJSONArray.getString(i);
            }

            result = new Conversation(canonicalID, otherParticipantNames);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public String getTitle() {
        // Names are joined with a bare comma, e.g. {"Ann", "Bo"} gives "gesprek met Ann,Bo".
        return "gesprek met " + Joiner.on(",").join(otherParticipantNames);
    }

    @Override
    public int getCanonicalID() {
        return this.canonicalID;
    }

}

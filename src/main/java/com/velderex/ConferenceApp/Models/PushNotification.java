/*
 * Handles push notifications in three steps. It registers the device's Firebase token with the
 * configured provider, shows a dialog when a message arrives, and opens the news tab for the
 * chosen notification. Tapping the dialog's positive button leads from handleNotification to
 * showNotification, which puts the id into the news tab's intent as the "pushNotificationID"
 * extra. Notification records (id, title, date) are also parsed from server JSON for the news list
 * adapter.
 */
package com.velderex.ConferenceApp.Models;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.velderex.ConferenceApp.Adapters.NewsListAdapter;
import com.velderex.ConferenceApp.CanonicallyIdentifiable;
import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.Providers.PushNotificationProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotification extends CanonicallyIdentifiable implements NewsListAdapter.Item, Serializable {
    private String title;
    private Date date;

    public static void handleRegistration(@NonNull Context context) {
        // Before Firebase has issued a token, getToken returns null, and nothing is registered.
        String token = FirebaseInstanceId.getInstance().getToken();
        PushNotificationProvider provider = Configuration.getInstance().getPushNotificationProvider(context);
        // Registration needs both a token and a configured provider. If either is missing, the
        // call does nothing.
        if(token != null && provider != null) {
            provider.registerForPushNotifications(context, token);
        }
    }

    /**
     * The context must be able to host a dialog. Title and message are each optional and are only
     * set when non-null.
     */
    public static void handleNotification(@NonNull final Context context, @Nullable String title, @Nullable String message, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(title != null) {
            builder.setTitle(title);
        }
        if(message != null) {
            builder.setMessage(message);
        }

        // A null listener makes this button only close the dialog.
        builder.setNegativeButton("Sluiten", (DialogInterface.OnClickListener) null);
        builder.setPositiveButton("Toon bericht", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is final so that the anonymous listener can capture it.
                PushNotification.showNotification(context, id);
            }
        });
        builder.show();
    }

    public static void showNotification(@NonNull Context context, int id) {
        List<ConfigurationDefinition.TabDefinition> tabDefinitions = Configuration.getInstance().getTabDefinitions(context);
        // Goes through every tab, and each tab whose content type is NEWS gets its own intent
        // carrying the id.
        for(ConfigurationDefinition.TabDefinition tabDefinition: tabDefinitions) {
            ConfigurationDefinition.TabDefinition.ContentItem contentItem = tabDefinition.getContentItem();
            if(contentItem.getContentType() == ConfigurationDefinition.TabDefinition.ContentItem.ContentType.NEWS) {
                Intent intent = tabDefinition.createIntent(context);
                intent.putExtra("pushNotificationID", id);
                context.startActivity(intent);
                // If the context is an Activity, it is finished after the news screen starts, so
                // it leaves the back stack. Any other kind of context is only used to start the
                // screen.
                if(context instanceof Activity) {
                    ((Activity)context).finish();
                }
            }
        }
    }

    @Nullable
    public static ArrayList<PushNotification> fromJSON(JSONArray jsonArray, Provider.ResultSet resultSet, String baseURL) {
        ArrayList<PushNotification> pushNotifications = new ArrayList<>();
        try {
            // An empty array gives an empty list. A non-object element ends the loop and keeps the
            // notifications parsed so far.
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                PushNotification pushNotification = fromJSON(jsonObject, resultSet, baseURL);
                if(pushNotification != null) {
                    pushNotifications.add(pushNotification);
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return pushNotifications;
    }

    @Nullable
    public static PushNotification fromJSON(JSONObject jsonObject, Provider.ResultSet resultSet, String baseURL) {
        PushNotification notification;
        try {
            int canonicalID = jsonObject.getInt("id");
            String title = jsonObject.getString("title");
            String dateString = jsonObject.getString("date");
            // Joda-Time parses the ISO 8601 date. A malformed date throws
            // IllegalArgumentException, which the handler below does not catch.
            Date date = new DateTime(dateString).toDate();
            notification = new PushNotification(canonicalID, title, date);
        } catch (JSONException e) {
            e.printStackTrace();
            notification = null;
        }
        return notification;
    }

    public PushNotification(int canonicalID, String title, Date date) {
        super();
        // PushNotification declares no canonicalID, so this sets the field inherited from
        // CanonicallyIdentifiable, which getCanonicalID reads through super.
        this.canonicalID = canonicalID;
        this.title = title;
        this.date = date;
    }

    @Override
    public int getCanonicalID() {
        return super.getCanonicalID();
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }
}

/*
 * Shows conversations in a ListView, one title row for each. setResultSet replaces the whole list
 * with the result set's conversations and asks the view to redraw. getView reuses a recycled row
 * when it gets one, otherwise inflates the content row layout, then sets the configured regular
 * typeface and the title. Each row's position also serves as its item id.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Conversation;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

/**
 * One row per conversation, showing its title.
 */
public class ConversationListAdapter extends BaseAdapter {

    public interface Item {
        String getTitle();
    }

    private Context context;
    private ArrayList<Conversation> items = new ArrayList<>();

    public ConversationListAdapter(Activity activity) {
        context = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Conversation getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses the same layout, so any recycled view fits any position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_content_list_item, parent, false);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Configuration.getInstance().getRegularTypeface(context));
        titleTextView.setText(getItem(position).getTitle());

        return convertView;
    }

    public void setResultSet(Provider.ResultSet resultSet) {
        // The new list replaces the old one instead of being merged with it, so rows from an
        // earlier result set disappear.
        items = resultSet.getConversations();
        notifyDataSetChanged();
    }
}

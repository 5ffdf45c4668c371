/*
 * Flattens a result set's push notifications, news items and newsletter issues, in that order,
 * into one row list for a ListView. setContent stores the result set and calls updateItems, which
 * rebuilds the rows and notifies the list. getView picks one of three layouts from the row's type,
 * matching the three view types from getItemViewType, and fills the title and date with the
 * configured regular typeface. Each bind creates a fresh view holder, looks up its views again and
 * stores it as the row's tag.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.NewsItem;
import com.velderex.ConferenceApp.Models.NewsletterIssue;
import com.velderex.ConferenceApp.Models.PushNotification;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

    // -----------------------------------------------------------------
    // Variables
    // -----------------------------------------------------------------
    private ArrayList<Item> items = new ArrayList<>();
    private Context context;
    private Provider.ResultSet resultSet;

    // -----------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------
    public NewsListAdapter(Activity parentActivity) {
        this.context = parentActivity;
    }

    // -----------------------------------------------------------------
    // BaseAdapter setup
    // -----------------------------------------------------------------
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when updateItems rebuilds the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the non-negative values returned by getItemViewType: 0, 1 and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        if(item instanceof PushNotification) {
            return 0;
        } else if(item instanceof NewsItem) {
            return 1;
        } else if(item instanceof NewsletterIssue) {
            return 2;
        }
        // -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, for which ListView does not recycle the
        // row.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        if(item instanceof PushNotification) {
            PushNotification pushNotification = (PushNotification) item;
            // A recycled convertView comes from the same view-type pool, so it already has this
            // layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.push_notification_list_item, parent, false);
            }

            // A new holder is built and its views looked up on every bind, recycled rows included,
            // so the tag is overwritten each time.
            PushNotificationViewHolder viewHolder = new PushNotificationViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
            convertView.setTag(viewHolder);

            Typeface typeface = Configuration.getInstance().getRegularTypeface(context);
            viewHolder.titleTextView.setTypeface(typeface);
            viewHolder.titleTextView.setText(pushNotification.getTitle());
            viewHolder.dateTextView.setTypeface(typeface);
            // The pattern gives the full weekday, day of month, full month name, four-digit year
            // and 24-hour time, localised by Android's DateFormat.
            viewHolder.dateTextView.setText(DateFormat.format("EEEE, d MMMM yyyy HH:mm", pushNotification.getDate()));
        }

        if(item instanceof NewsItem) {
            NewsItem newsItem = (NewsItem) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.news_item_list_item, parent, false);
            }

            NewsItemViewHolder viewHolder = new NewsItemViewHolder();
            // News items and newsletter issues use the same firstLine and timeLine ids in their
            // separate layouts.
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.firstLine);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.timeLine);
            convertView.setTag(viewHolder);

            Typeface typeface = Configuration.getInstance().getRegularTypeface(context);
            viewHolder.titleTextView.setTypeface(typeface);
            viewHolder.titleTextView.setText(newsItem.getTitle());
            viewHolder.dateTextView.setTypeface(typeface);
            viewHolder.dateTextView.setText(DateFormat.format("EEEE, d MMMM yyyy HH:mm", newsItem.getPostTime()));
        }

        if(item instanceof NewsletterIssue) {
            NewsletterIssue newsletterIssue = (NewsletterIssue) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.newsletter_issue_list_item, parent, false);
            }

            NewsletterIssueViewHolder viewHolder = new NewsletterIssueViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.firstLine);
            viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.timeLine);
            convertView.setTag(viewHolder);

            Typeface typeface = Configuration.getInstance().getRegularTypeface(context);
            viewHolder.titleTextView.setTypeface(typeface);
            viewHolder.titleTextView.setText(newsletterIssue.getTitle());
            viewHolder.dateTextView.setTypeface(typeface);
            // Set to empty on every bind, so a newsletter row never shows date text.
            viewHolder.dateTextView.setText("");
        }
        return convertView;
    }

    public void setContent(Provider.ResultSet resultSet) {
        this.resultSet = resultSet;
        updateItems();
    }

    /**
     * The order is fixed: all push notifications, then news items, then newsletter issues, each in
     * result-set order; a null result set leaves the list empty.
     */
    public void updateItems() {
        items.clear();
        if(resultSet != null) {
            ArrayList<PushNotification> pushNotifications = resultSet.getPushNotifications();
            for(PushNotification pushNotification : pushNotifications) {
                items.add(pushNotification);
            }
            ArrayList<NewsItem> newsItems = resultSet.getNewsItems();
            for(NewsItem newsItem : newsItems) {
                items.add(newsItem);
            }
            ArrayList<NewsletterIssue> newsletterIssues = resultSet.getNewsletterIssues();
            for(NewsletterIssue newsletterIssue : newsletterIssues) {
                items.add(newsletterIssue);
            }
        }
        // Makes the ListView re-read the count and rows after the rebuild.
        notifyDataSetChanged();
    }

    // Item definitions
    public interface Item { }

    private static class PushNotificationViewHolder {
        TextView titleTextView;
        TextView dateTextView;
    }

    private static class NewsItemViewHolder {
        TextView titleTextView;
        TextView dateTextView;
    }

    private static class NewsletterIssueViewHolder {
        TextView titleTextView;
        TextView dateTextView;
    }
}

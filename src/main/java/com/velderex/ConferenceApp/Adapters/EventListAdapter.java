/*
 * Shows each event of a provider result set as one row, with a thumbnail, title, target groups
 * and, for scheduled events, a date and time range. setResultSet stores the set and calls the
 * overridden notifyDataSetChanged, which copies the events into items before refreshing the view.
 * All rows share one layout and one view type.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Event;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventListAdapter extends BaseAdapter {
    /* Constant members */
    private static SimpleDateFormat dateSimpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static SimpleDateFormat timeSimpleDateFormat = new SimpleDateFormat("HH:mm");

    /* Member variables */
    private Context context;
    /**
     * Null until setResultSet is called; while null, the list has no rows.
     */
    private Provider.ResultSet resultSet = null;
    private ArrayList<Event> items = new ArrayList<>();

    /* Constructors */
    public EventListAdapter(Activity activity) {
        this.context = activity;
    }

    /* BaseAdapter methods */
    @Override
    public void notifyDataSetChanged() {
        // Rebuilt on each notification, so the rows mirror the current result set.
        this.items.clear();
        if (this.resultSet != null) {
            for (Event event : this.resultSet.getEvents()) {
                this.items.add(event);
            }
        }
        super.notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return this.items.size();
    }
    @Override
    public Event getItem(int position) {
        return this.items.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is nothing to recycle; every view below is set again on each
        // call, so a reused row keeps nothing from the event it showed last.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.event_list_item, parent, false);
        }
        Event event = getItem(position);

        /* Init UI */
        ImageView thumbnailImageView = (ImageView)convertView.findViewById(R.id.thumbnailImageView);
        float maxDensity = 3;
        final float screenDensity = Resources.getSystem().getDisplayMetrics().density;
        // Rounds the screen density up and clamps it to 1..3, for example 1.5 gives 2 and 4.0
        // gives 3, to pick the thumbnail size.
        int density = Math.max(1, Math.min((int) Math.ceil(screenDensity), (int)maxDensity));
        Picasso.with(this.context)
                .load(event.getThumbnail(density))
                .placeholder(R.mipmap.no_photo)
                .into(thumbnailImageView);

        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
        titleTextView.setText(event.getTitle());

        TextView dateIconTextView = (TextView) convertView.findViewById(R.id.dateIconTextView);
        TextView dateTextView = (TextView) convertView.findViewById(R.id.dateTextView);
        TextView timeIconTextView = (TextView) convertView.findViewById(R.id.timeIconTextView);
        TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
        // For unscheduled events the date and time views are hidden entirely; for scheduled ones
        // the time text joins the start and end as "start - end" in HH:mm.
        if (event.getIsScheduled()) {
            dateIconTextView.setVisibility(View.VISIBLE);
            dateIconTextView.setTypeface(Configuration.getInstance().getIconTypeface(this.context));

            dateTextView.setVisibility(View.VISIBLE);
            dateTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            dateTextView.setText(dateSimpleDateFormat.format(event.getStartDate()));


            timeIconTextView.setVisibility(View.VISIBLE);
            timeIconTextView.setTypeface(Configuration.getInstance().getIconTypeface(this.context));

            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            timeTextView.setText(timeSimpleDateFormat.format(event.getStartDate()) + " - "
                    + timeSimpleDateFormat.format(event.getEndDate()));

        } else {
            dateIconTextView.setVisibility(View.GONE);
            dateTextView.setVisibility(View.GONE);
            timeIconTextView.setVisibility(View.GONE);
            timeTextView.setVisibility(View.GONE);
        }



        TextView targetGroupsTextView = (TextView) convertView.findViewById(R.id.targetGroupsTextView);
        targetGroupsTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
        // Joins the target groups with a comma and a space, for example Students and Staff give
        // "Students, Staff".
        targetGroupsTextView.setText(TextUtils.join(", ", event.getTargetGroups()));

        return convertView;
    }
    @Override
    public boolean isEnabled(int position) {
        // Every row accepts taps.
        return true;
    }
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /* Instance methods */
    public void setResultSet(Provider.ResultSet resultSet) {
        this.resultSet = resultSet;
        notifyDataSetChanged();
    }
}

/*
 * Turns a schedule result set into one flat list in which each section header is followed, only
 * while that section is expanded, by the program items that belong to it. The expanded or
 * collapsed state of each section is kept in a map keyed by canonical ID. That map outlives each
 * call to setContent, so a user's choices carry over to fresh content. setContent has to run
 * before updateItems or toggleSectionExpansion, because updateItems reads the stored result set
 * without checking it for null.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.ProgramItem;
import com.velderex.ConferenceApp.Models.ProgramItemSection;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleListAdapter extends BaseAdapter {

    /**
     * Marker type shared by section headers and program items so that both can sit in the one
     * list.
     */
    public interface Item {}

    private static class ProgramItemSectionViewHolder {
        public TextView titleTextView;
        public ImageView expandedStatusImageView;
    }

    private static class ProgramItemViewHolder {
        public View colorView;
        public TextView startsAtTextView;
        public TextView titleTextView;
    }

    private Context context;
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Entries are only ever added or flipped, never removed. A section whose canonical ID shows up
     * again in later content keeps its earlier state.
     */
    private HashMap<Integer, Boolean> sectionExpansionStatus = new HashMap<>();
    private Provider.ResultSet resultSet;

    public ScheduleListAdapter(Activity activity) {
        context = activity;
    }

    public int getCount() {
        return items.size();
    }

    public Item getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // The count has to match the two values returned by getItemViewType, so that ListView only
        // hands a recycled row to an item of the same layout.
        return 2;
    }

    @Override
    public int getItemViewType(int pos) {
        // Returns 0 for section headers and 1 for everything else, which mirrors the two layouts
        // inflated in getView.
        Item item = items.get(pos);

        if (item instanceof ProgramItemSection) {
            return 0;
        }

        return 1;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (item instanceof ProgramItemSection) {
            final ProgramItemSection programItemSection = (ProgramItemSection) item;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.program_item_section_list_item, parent, false);
            }
            // A new holder is built and its views are looked up on every call, whether or not the
            // row was recycled.
            ProgramItemSectionViewHolder holder = new ProgramItemSectionViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.expandedStatusImageView = (ImageView) convertView.findViewById(R.id.expandedStatusImageView);
            convertView.setTag(holder);

            holder.titleTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            holder.titleTextView.setText(programItemSection.getTitle());

            // Set the expansion icon.
            if (sectionExpansionStatus.get(programItemSection.getCanonicalID())) {
                // Expanded sections get the collapse drawable and collapsed ones the expand
                // drawable. The map lookup unboxes a Boolean, and it only succeeds because
                // updateItems has stored an entry for every section it lists.
                holder.expandedStatusImageView.setImageResource(R.drawable.collapse);
            }
            else {
                holder.expandedStatusImageView.setImageResource(R.drawable.expand);
            }

        } else if (item instanceof ProgramItem) {
            ProgramItem programItem = (ProgramItem) item;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.program_item_list_item, parent, false);
            }
            ProgramItemViewHolder holder = new ProgramItemViewHolder();
            holder.colorView = convertView.findViewById(R.id.colorView);
            holder.startsAtTextView = (TextView) convertView.findViewById(R.id.startsAtTextView);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            convertView.setTag(holder);

            // Set the program item's color.
            int colorResourceID;
            // "text" maps to red, "session" to purple and any other type to blue. getType must not
            // return null, because equals is called on it.
            String type = programItem.getType();
            if (type.equals("text")) {
                colorResourceID = R.color.colorConferenceAppRed;
            }
            else if (type.equals("session")) {
                colorResourceID = R.color.colorConferenceAppPurple;
            }
            else {
                colorResourceID = R.color.colorConferenceAppBlue;
            }
            holder.colorView.setBackgroundColor(context.getResources().getColor(colorResourceID));

            // Set the program item's starting time.
            if (!programItem.getHideDateTime()) {
                // "kk" is the hour of the day from 1 to 24, so 9:05 shows as "09:05" and midnight
                // as "24:00". GONE also drops the label's space, so the title moves left.
                holder.startsAtTextView.setText(DateFormat.format("kk:mm", programItem.getDate()));
                holder.startsAtTextView.setVisibility(View.VISIBLE);
            }
            else {
                holder.startsAtTextView.setVisibility(View.GONE);
            }

            holder.titleTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            holder.titleTextView.setText(programItem.getTitle());
        }

        return convertView;
    }

    public void toggleSectionExpansion(ProgramItemSection programItemSection) {
        int canonicalID = programItemSection.getCanonicalID();

        // Flips the stored flag and then rebuilds the whole list. The section must already have an
        // entry, which means it has been through updateItems, or the unboxing of the old value
        // fails.
        sectionExpansionStatus.put(canonicalID, !sectionExpansionStatus.get(canonicalID));

        updateItems();
    }

    public void setContent(Provider.ResultSet resultSet) {
        this.resultSet = resultSet;

        updateItems();
    }

    /**
     * Rebuilds the flat list from scratch. Sections come in the order the result set gives them,
     * and each expanded one is followed by its items in their own order.
     */
    public void updateItems() {
        items.clear();

        for (final ProgramItemSection programItemSection : this.resultSet.getProgramItemSections()) {
            // Add the section.
            items.add(programItemSection);

            // Make sure that the section is marked as expanded or contracted. We do this here so that we can make use of
            // the section's 'expanded by default' metadata value.
            if (!sectionExpansionStatus.containsKey(programItemSection.getCanonicalID())) {
                // A default is only applied the first time a canonical ID is seen. After that, the
                // user's toggled value takes precedence.
                sectionExpansionStatus.put(programItemSection.getCanonicalID(), programItemSection.isExpandedByDefault());
            }

            // If the section is expanded, add its program items after the section item.
            if (sectionExpansionStatus.get(programItemSection.getCanonicalID())) {
                // Every expanded section scans all program items, so 2 expanded sections and 40
                // items make 80 checks. The == test compares references, so items only match
                // section objects from the same result set.
                for (ProgramItem programItem : this.resultSet.getProgramItems()) {
                    if (programItem.getProgramItemSection() == programItemSection) {
                        items.add(programItem);
                    }
                }
            }

        }

        // Without this call the ListView would keep showing the old rows and count.
        this.notifyDataSetChanged();
    }

}

/*
 * Flattens a result set into one list for a ListView: each program category is followed by the
 * programs that list it. Headers and programs use different layouts. getViewTypeCount and
 * getItemViewType report the two kinds, so the ListView only hands a recycled view back to a row
 * of the same kind, and getView's inflate-once logic depends on that.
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
import com.velderex.ConferenceApp.Models.Program;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

/**
 * Lists every program category as a header row, followed by the programs in that category.
 */
public class ProgramListAdapter extends BaseAdapter {

    public interface Item {
        String getTitle();
    }

    private Context context;
    private ArrayList<Item> items = new ArrayList<>();

    public ProgramListAdapter(Activity activity) {
        context = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a category header and 1 a program; both values must stay below the 2 that
        // getViewTypeCount returns.
        return items.get(position) instanceof Program.Category ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        if (convertView == null) {
            // The layout is chosen only when nothing is recycled; a recycled view already has the
            // right layout, because getItemViewType keeps the two kinds apart.
            convertView = LayoutInflater.from(context).inflate(item instanceof Program.Category
                    ? R.layout.search_header_list_item
                    : R.layout.search_content_list_item, parent, false);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        titleTextView.setTypeface(Configuration.getInstance().getRegularTypeface(context));
        titleTextView.setText(item.getTitle());

        return convertView;
    }

    public void setResultSet(Provider.ResultSet resultSet) {
        items.clear();
        // A program listed in two categories appears under each of them, and a program in none of
        // the result's categories is not shown. With categories A and B, program p in both and q
        // in neither, the rows are A, p, B, p. The test uses contains, so it depends on how
        // Category defines equality.
        for (Program.Category category : resultSet.getProgramCategories()) {
            items.add(category);
            for (Program program : resultSet.getPrograms()) {
                if (program.getCategories().contains(category)) {
                    items.add(program);
                }
            }
        }
        notifyDataSetChanged();
    }
}

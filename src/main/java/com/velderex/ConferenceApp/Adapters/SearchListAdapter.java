/*
 * Builds a flat search-result list with a header row before each non-empty group, in the fixed
 * order documents, program items, contacts. Header rows and result rows use separate layouts. Both
 * are filled the same way, by setting a single title taken from the item. Calling setContent with
 * null empties the list.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Contact;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Models.ProgramItem;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

public class SearchListAdapter extends BaseAdapter {

    /**
     * Anything in the list must supply a non-null title, which getView places straight into the
     * row's text view. That includes documents, program items and contacts, since they are added
     * directly.
     */
    public interface Item {
        @NonNull
        String getTitle();
    }

    /**
     * A row that only carries a group label and stands for no result.
     */
    public static class Header implements Item {
        @NonNull
        String title;

        public Header(String title) {
            this.title = title;
        }

        @Override
        @NonNull
        public String getTitle() {
            return title;
        }
    }

    private static class ContentViewHolder {
        public TextView titleTextView;
    }

    private Context context;
    private ArrayList<Item> items = new ArrayList<>();
    private ArrayList<Integer> expandedCategoryIDs = new ArrayList<>();
    private Provider.ResultSet resultSet;

    public SearchListAdapter(Activity activity) {
        context = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int pos) {
        Item item = items.get(pos);

        // Headers are type 0 and all other items are type 1, so recycled rows never cross between
        // the header and content layouts.
        if (item instanceof Header) {
            return 0;
        }

        // Content item
        return 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (item instanceof Header) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_header_list_item, parent, false);
            }
        }
        else { // Content item
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_content_list_item, parent, false);
            }
        }

        // Both layouts are read through the same titleTextView ID, so each of them must contain a
        // view with that ID.
        ContentViewHolder holder = new ContentViewHolder();
        holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        convertView.setTag(holder);

        holder.titleTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
        holder.titleTextView.setText(item.getTitle());

        return convertView;
    }

    public void setContent(Provider.ResultSet resultSet) {
        this.resultSet = resultSet;

        updateItems();
    }

    public void updateItems() {
        items.clear();

        // With no result set, the list stays empty but the ListView is still notified.
        if (resultSet != null) {

            // Documents
            {
                ArrayList<Document> documents = resultSet.getDocuments();
                // A group with no entries gets no header either. For example, 0 documents, 2
                // program items and 1 contact give 5 rows: a header, 2 items, a header and 1
                // contact.
                if (documents.size() > 0) {
                    items.add(new Header("Documenten"));
                    items.addAll(documents);
                }
            }

            // Program items
            {
                ArrayList<ProgramItem> programItems = resultSet.getProgramItems();
                if (programItems.size() > 0) {
                    items.add(new Header("Programma-onderdelen"));
                    items.addAll(programItems);
                }
            }

            // Contacts
            {
                ArrayList<Contact> contacts = resultSet.getContacts();
                if (contacts.size() > 0) {
                    items.add(new Header("Personen"));
                    items.addAll(contacts);
                }
            }

        }

        // Tells the ListView that the rebuilt list replaces the old rows.
        this.notifyDataSetChanged();
    }

}

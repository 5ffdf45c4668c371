/*
 * Turns lists of contacts or organizations into rows for a list view, either flat in sorted order
 * or grouped under sorted category headers that expand and collapse. The setters and toggle
 * methods all end in notifyDataSetChanged, which is overridden to rebuild the items list from the
 * stored records, the display mode and the expanded-category ID lists before refreshing the view.
 * getView picks a layout by the run-time type of each item. No rows appear until setDisplayMode
 * has been called.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.ConfigurationDefinition;
import com.velderex.ConferenceApp.Models.Contact;
import com.velderex.ConferenceApp.Models.Organization;
import com.velderex.ConferenceApp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ContactListAdapter extends BaseAdapter {
    /* Static members for constants */
    public enum DisplayMode  {
        CATEGORIZED,
        ALPHABETIZED
    }

    /* Internal classes */
    public interface Item {}

    /* Static members */
    private static class CategoryViewHolder{
        TextView nameTextView;
        ImageView expandedStatusImageView;
    }
    private static class ContactViewHolder{
        TextView nameTextView;
        ImageView photoImageView;
    }
    private static class OrganizationViewHolder{
        TextView nameTextView;
    }

    /* Member variables */
    private Context context;
    /**
     * Sorted source lists; they start empty, so a rebuild before setContacts or setOrganizations
     * yields no records.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<Organization> organizations = new ArrayList<>();
    /**
     * Holds both which kind of record is shown and the order; null until setDisplayMode, and while
     * null no rebuild happens.
     */
    private ConfigurationDefinition.ContactDisplayMode displayMode;
    /**
     * Flattened rows in display order, rebuilt from scratch on each notifyDataSetChanged; the
     * positions passed to getItem and getView index into it.
     */
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Canonical IDs of categories whose members are shown beneath their header, kept separately
     * for contacts and organizations so toggling one kind leaves the other alone.
     */
    ArrayList<Integer> expandedContactCategoryIDs = new ArrayList<>();
    ArrayList<Integer> expandedOrganizationCategoryIDs = new ArrayList<>();

    /* Constructors */
    public ContactListAdapter(Activity activity) {
        this.context = activity;
    }

    /* Getters & Setters */
    public ConfigurationDefinition.ContactDisplayMode.Order getDisplayOrder() {
        return displayMode.getOrder();
    }
    /**
     * Changes the order inside the existing display mode object rather than replacing it, then
     * rebuilds the rows.
     */
    public void setDisplayOrder(ConfigurationDefinition.ContactDisplayMode.Order displayOrder) {
        this.displayMode.setOrder(displayOrder);
        notifyDataSetChanged();
    }
    public void setDisplayMode(ConfigurationDefinition.ContactDisplayMode displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    /* BaseAdapter methods */
    @Override
    public void notifyDataSetChanged() {
        // Rebuilds items before notifying, so callers need only this one call after changing any
        // input; with no display mode the items are left as they were and the view is not
        // notified.
        if (displayMode != null) {
            items.clear();
            switch (displayMode.getContactType()) {
                case CONTACTS: orderContacts(); break;
                case ORGANIZATIONS: orderOrganizations(); break;
            }
            super.notifyDataSetChanged();
        }
    }
    /**
     * Alphabetic order copies the contacts as setContacts sorted them; categorized order groups
     * first, then emits each header followed by its members only when that header is expanded.
     */
    private void orderContacts() {
        switch (displayMode.getOrder()) {
            case ALPHABETIC:
            {
                for (Contact contact : contacts) {
                    items.add(contact);
                }
                break;
            }
            case CATEGORIZED:
            {
                // Maps each category to its contacts; a contact with two categories goes into both
                // lists, so it can appear twice when both headers are expanded.
                HashMap<Contact.Category, ArrayList<Contact>> categorizedContacts = new HashMap<>();
                for (Contact contact : contacts) {
                    for (Contact.Category category : contact.getCategories()) {
                        ArrayList<Contact> contactsForCategory = categorizedContacts.get(category);
                        // A list is created the first time a category is seen; putting it back on
                        // later passes stores the same list object again.
                        if (contactsForCategory == null) {
                            contactsForCategory = new ArrayList<Contact>();
                        }
                        contactsForCategory.add(contact);
                        categorizedContacts.put(category, contactsForCategory);
                    }
                }

                ArrayList<Contact.Category> categories = new ArrayList<>();
                for (Contact.Category category : categorizedContacts.keySet()) { categories.add(category); }
                // Sorting by Contact.Category's natural ordering makes headers come out in the
                // same order on every rebuild, whatever order the HashMap iterates in.
                Collections.sort(categories);
                for (Contact.Category category : categories) {
                    items.add(category);
                    // Example: with categories A and B and only A's ID expanded, the rows are A,
                    // then A's contacts, then B.
                    if (expandedContactCategoryIDs.contains(category.getCanonicalID())) {
                        for (Contact contact : categorizedContacts.get(category)) {
                            items.add(contact);
                        }
                    }
                }
                break;
            }
        }
    }
    /**
     * Same grouping and expansion steps as orderContacts, applied to organizations and their
     * categories and driven by expandedOrganizationCategoryIDs.
     */
    private void orderOrganizations() {
        switch (displayMode.getOrder()) {
            case ALPHABETIC: {
                for (Organization organization : organizations) {
                    items.add(organization);
                }
                break;
            }
            case CATEGORIZED: {
                HashMap<Organization.Category, ArrayList<Organization>> categorizedOrganizations = new HashMap<>();
                for (Organization organization : organizations) {
                    for (Organization.Category category : organization.getCategories()) {
                        ArrayList<Organization> organizationsForCategory = categorizedOrganizations.get(category);
                        if (organizationsForCategory == null) {
                            organizationsForCategory = new ArrayList<>();
                        }
                        organizationsForCategory.add(organization);
                        categorizedOrganizations.put(category, organizationsForCategory);
                    }
                }

                ArrayList<Organization.Category> categories = new ArrayList<>();
                for (Organization.Category category : categorizedOrganizations.keySet()) {
                    categories.add(category);
                }
                Collections.sort(categories);
                for (Organization.Category category : categories) {
                    items.add(category);
                    if (expandedOrganizationCategoryIDs.contains(category.getCanonicalID())) {
                        for (Organization organization : categorizedOrganizations.get(category)) {
                            items.add(organization);
                        }
                    }
                }
                break;
            }
        }

    }
    @Override
    public int getCount() {
        return this.items.size();
    }
    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The row position doubles as its ID, so IDs shift whenever items is rebuilt.
        return position;
    }
    @Override
    public int getViewTypeCount() {
        // Each value from getItemViewType has to be below this count, so the list recycles a view
        // only between rows of the same type.
        return 4;
    }
    @Override
    public int getItemViewType(int position) {
        Item item = this.items.get(position);
        // Both category kinds share type 0 because both use category_list_item, so a recycled
        // header view fits either.
        if (item instanceof Contact.Category || item instanceof Organization.Category) {
            return 0;
        } else if (item instanceof Contact) {
            return 1;
        } else if (item instanceof Organization) {
            return 2;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each branch inflates only when convertView is null, relying on getItemViewType so that a
        // recycled view already has the matching layout; a new view holder is filled and set as
        // the tag on every call.
        Item item = (Item)getItem(position);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (item instanceof Contact.Category) {
            Contact.Category category = (Contact.Category) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_item, parent, false);
            }
            CategoryViewHolder viewHolder = new CategoryViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.expandedStatusImageView = (ImageView)convertView.findViewById(R.id.expandedStatusImageView);
            convertView.setTag(viewHolder);
            viewHolder.nameTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            viewHolder.nameTextView.setText(category.getName());
            // The icon is collapse when this category's ID is in the expanded list and expand
            // otherwise.
            if (expandedContactCategoryIDs.contains(category.getCanonicalID())) {
                viewHolder.expandedStatusImageView.setImageResource(R.drawable.collapse);
            } else {
                viewHolder.expandedStatusImageView.setImageResource(R.drawable.expand);
            }
        } else if (item instanceof Organization.Category) {
            Organization.Category category = (Organization.Category) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_item, parent, false);
            }
            CategoryViewHolder viewHolder = new CategoryViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.expandedStatusImageView = (ImageView)convertView.findViewById(R.id.expandedStatusImageView);
            convertView.setTag(viewHolder);
            viewHolder.nameTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            viewHolder.nameTextView.setText(category.getTitle());
            if (expandedOrganizationCategoryIDs.contains(category.getCanonicalID())) {
                viewHolder.expandedStatusImageView.setImageResource(R.drawable.collapse);
            } else {
                viewHolder.expandedStatusImageView.setImageResource(R.drawable.expand);
            }
        } else if (item instanceof Contact) {
            Contact contact = (Contact) item;
            float maxDensity = 3;
            final float screenDensity = Resources.getSystem().getDisplayMetrics().density;
            // Rounds the screen density up and clamps it to 1..3, for example 2.625 gives 3, 0.75
            // gives 1 and 4.0 gives 3.
            int density = Math.max(1, Math.min((int) Math.ceil(screenDensity), (int)maxDensity));
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, parent, false);
            }
            ContactViewHolder viewHolder = new ContactViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.photoImageView = (ImageView)convertView.findViewById(R.id.photoImageView);
            convertView.setTag(viewHolder);
            viewHolder.nameTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            viewHolder.nameTextView.setText(contact.getFullName());
            // Picasso loads the thumbnail for that density in the background and shows no_photo
            // while it loads.
            Picasso.with(this.context)
                    .load(contact.getThumbnail(density))
                    .placeholder(R.mipmap.no_photo)
                    .into(viewHolder.photoImageView);
        } else if (item instanceof Organization) {
            Organization organization = (Organization) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.organization_list_item, parent, false);
            }
            OrganizationViewHolder viewHolder = new OrganizationViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            convertView.setTag(viewHolder);
            viewHolder.nameTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            viewHolder.nameTextView.setText(organization.getName());
        }

        return convertView;
    }

    /* Instance methods */
    public void setContacts(ArrayList<Contact> contacts) {
        // Sorts the caller's list in place by its natural order and keeps that same list, then
        // rebuilds the rows.
        Collections.sort(contacts);
        this.contacts = contacts;
        notifyDataSetChanged();
    }
    public void setOrganizations(ArrayList<Organization> organizations) {
        Collections.sort(organizations);
        this.organizations = organizations;
        notifyDataSetChanged();
    }
    /**
     * Adds the category's ID if absent or removes it if present, then rebuilds so the header's
     * members appear or disappear.
     */
    public void toggleContactCategoryExpansion(Contact.Category category) {
        int categoryID = category.getCanonicalID();
        if (this.expandedContactCategoryIDs.contains(categoryID)) {
            // Boxing to Integer selects remove(Object); passing the int would call remove(int
            // index) and drop whatever ID sits at that position.
            this.expandedContactCategoryIDs.remove(Integer.valueOf(categoryID));
        } else {
            this.expandedContactCategoryIDs.add(categoryID);
        }
        notifyDataSetChanged();
    }
    public void toggleOrganizationCategoryExpansion(Organization.Category category) {
        int categoryID = category.getCanonicalID();
        if (this.expandedOrganizationCategoryIDs.contains(categoryID)) {
            this.expandedOrganizationCategoryIDs.remove(Integer.valueOf(categoryID));
        } else {
            this.expandedOrganizationCategoryIDs.add(categoryID);
        }
        notifyDataSetChanged();
    }
}

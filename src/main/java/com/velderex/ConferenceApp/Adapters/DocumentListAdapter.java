/*
 * Lists documents of one type from a provider result set, either as sorted category headers with
 * expandable members or as a flat list sorted by title. setContent, setDisplayOrder and
 * toggleCategoryExpansion all end in updateItems, which rebuilds the items list from the result
 * set, the display mode's document type, the order and the expanded IDs, and then notifies the
 * view. No rows are built until setContent supplies both a result set and a display mode.
 */
package com.velderex.ConferenceApp.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.ConferenceApp.Configuration;
import com.velderex.ConferenceApp.Models.Document;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DocumentListAdapter  extends BaseAdapter {
    /* Static members for constants */
    public enum DisplayOrder {
        CATEGORIZED,
        ALPHABETIC;
    }

    /* Internal classes */
    public interface Item {}

    /* Static members */
    private static class CategoryViewHolder{
        TextView nameTextView;
        ImageView expandedStatusImageView;
    }
    private static class DocumentViewHolder {
        TextView nameTextView;
    }

    /* Member variables */
    private Context context;
    /**
     * Source of documents; together with displayMode it must be non-null for updateItems to build
     * any rows.
     */
    private Provider.ResultSet resultSet;
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Canonical IDs of expanded categories; setContent leaves them untouched, so a category stays
     * open across a new result set that has the same ID.
     */
    private ArrayList<Integer> expandedCategoryIDs = new ArrayList<>();
    private Document.DisplayMode displayMode;
    /**
     * Defaults to categorized, so the first build groups documents by category.
     */
    private DisplayOrder displayOrder = DisplayOrder.CATEGORIZED;

    /* Constructors */
    public DocumentListAdapter(Activity activity) {
        this.context = activity;
    }

    /* Getters & Setters */
    public DisplayOrder getDisplayOrder() {
        return this.displayOrder;
    }

    public void setDisplayOrder(DisplayOrder displayOrder) {
        this.displayOrder = displayOrder;
        updateItems();
    }

    /* BaseAdapter methods */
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
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = this.items.get(position);
        // Category headers are type 0 and every other row is type 1, matching the two layouts
        // getView inflates.
        if (item instanceof Document.Category) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when convertView is null, relying on getItemViewType so that a recycled
        // view already has the matching layout; a new view holder is set as the tag on every call.
        Item item = (Item)getItem(position);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        if (item instanceof Document.Category) {
            Document.Category category = (Document.Category) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.category_list_item, parent, false);
            }
            CategoryViewHolder viewHolder = new CategoryViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.expandedStatusImageView = (ImageView)convertView.findViewById(R.id.expandedStatusImageView);
            convertView.setTag(viewHolder);
            viewHolder.nameTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            viewHolder.nameTextView.setText(category.getTitle());
            if (expandedCategoryIDs.contains(category.getCanonicalID())) {
                viewHolder.expandedStatusImageView.setImageResource(R.drawable.collapse);
            } else {
                viewHolder.expandedStatusImageView.setImageResource(R.drawable.expand);
            }
        } else if (item instanceof Document) {
            Document document = (Document) item;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.document_list_item, parent, false);
            }
            DocumentViewHolder viewHolder = new DocumentViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            convertView.setTag(viewHolder);
            viewHolder.nameTextView.setTypeface(Configuration.getInstance().getRegularTypeface(this.context));
            viewHolder.nameTextView.setText(document.getTitle());
        }

        return convertView;
    }

    /* Instance methods */
    public void toggleCategoryExpansion(Document.Category category) {
        // Adds the ID if absent or removes it if present, then rebuilds so the header's documents
        // appear or disappear.
        int categoryID = category.getCanonicalID();
        if (this.expandedCategoryIDs.contains(categoryID)) {
            // Boxing to Integer selects remove(Object) rather than remove(int index), which would
            // treat the ID as a position.
            this.expandedCategoryIDs.remove(Integer.valueOf(categoryID));
        } else {
            this.expandedCategoryIDs.add(categoryID);
        }
        updateItems();
    }
    public void setContent(Provider.ResultSet resultSet, Document.DisplayMode displayMode) {
        this.resultSet = resultSet;
        this.displayMode = displayMode;
        updateItems();
    }
    public void updateItems() {
        // Clearing comes first, so with no content the view is still notified, with zero rows.
        this.items.clear();
        if (this.resultSet != null && this.displayMode != null) {
            switch (this.displayOrder) {
                case CATEGORIZED:
                {
                    HashMap<Document.Category, ArrayList<Document>> categorizedDocuments = new HashMap<>();
                    for (Document document : this.resultSet.getDocuments()) {
                        // Only documents whose type equals the display mode's type are grouped; a
                        // document with several categories joins each of their lists.
                        if (document.getDocumentType().equals(this.displayMode.getDocumentType())) {
                            for (Document.Category category : document.getCategories()) {
                                ArrayList<Document> documentsForCategory = categorizedDocuments.get(category);
                                if (documentsForCategory == null) {
                                    documentsForCategory = new ArrayList<Document>();
                                }
                                documentsForCategory.add(document);
                                categorizedDocuments.put(category, documentsForCategory);
                            }
                        }
                    }

                    ArrayList<Document.Category> categories = new ArrayList<>();
                    for (Document.Category category : categorizedDocuments.keySet()) {
                        // Only categories with at least one document become headers.
                        if (categorizedDocuments.get(category).size() > 0) {
                            categories.add(category);
                        }
                    }
                    // Headers follow Document.Category's natural ordering, independent of HashMap
                    // iteration order.
                    Collections.sort(categories);
                    for (Document.Category category : categories) {
                        items.add(category);
                        if (expandedCategoryIDs.contains(category.getCanonicalID())) {
                            for (Document document : categorizedDocuments.get(category)) {
                                // The type test is applied again here, so the members listed under
                                // an expanded header are limited to the shown type.
                                if (document.getDocumentType().equals(this.displayMode.getDocumentType())) {
                                    items.add(document);
                                }
                            }
                        }
                    }
                    break;
                }
                case ALPHABETIC:
                {
                    // Sorts the list returned by getDocuments by title with String.compareTo,
                    // which is case-sensitive: for example "Zeta" sorts before "alpha".
                    ArrayList<Document> sortedDocuments = this.resultSet.getDocuments();
                    Collections.sort(sortedDocuments, new Comparator<Document>() {
                        @Override
                        public int compare(Document lhs, Document rhs) {
                            return lhs.getTitle().compareTo(rhs.getTitle());
                        }
                    });
                    for (Document document : sortedDocuments) {
                        if (document.getDocumentType().equals(this.displayMode.getDocumentType())) {
                            this.items.add(document);
                        }
                    }
                }
            }

        }
        // Reached on every path, including the one with no content.
        notifyDataSetChanged();
    }
}

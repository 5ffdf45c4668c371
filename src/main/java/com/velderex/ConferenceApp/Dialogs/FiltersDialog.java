/*
 * A dialog for editing contact filter values. It loads filter definitions from a ContactProvider
 * and builds one row of label and text field per definition. Each row is pre-filled from the
 * filter list handed to the constructor. Typing changes that same list in place, so getFilters
 * hands the caller its own list back, edited. Loading starts both from onStart and from
 * setProvider, and only once a provider is set. The apply button only dismisses the dialog.
 */
package com.velderex.ConferenceApp.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velderex.ConferenceApp.Models.Filter;
import com.velderex.ConferenceApp.Providers.ContactProvider;
import com.velderex.ConferenceApp.Providers.Provider;
import com.velderex.ConferenceApp.R;

import java.util.ArrayList;

public class FiltersDialog extends Dialog {

    /**
     * Filters are added to and removed from this list directly, so the caller sees every edit
     * without any copy step.
     */
    private ArrayList<Filter> filters; // The filters entered by the user.
    private ArrayList<Filter.Definition> filterDefinitions;
    private ContactProvider provider;

    public FiltersDialog() {
        super(null);
    }

    public FiltersDialog(Context context, ArrayList<Filter> filters) {
        super(context);
        this.filters = filters;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filters);

        Button applyButton = (Button)findViewById(R.id.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Definitions are fetched again each time the dialog starts. buildForm clears earlier
        // rows, so the form does not fill up with duplicates.
        loadFilterDefinitions();
    }

    public void loadFilterDefinitions() {
        // With no provider set, nothing loads and the form keeps whatever the layout holds.
        if (this.provider != null) {
            this.provider.getContactFilters(this.getContext(), true, new ContactProvider.GetContactFiltersListener() {
                @Override
                public void onSuccess(Provider.ResultSet resultSet) {
                    filterDefinitions = resultSet.getContactFilters();
                    // buildForm finds its container through the content view, so the views have to
                    // be laid out by onCreate before this callback can build the rows.
                    buildForm();
                }

                @Override
                public void onFailure(Provider.Error error) {
                    Toast.makeText(getContext(), "Filters konden niet worden geladen", Toast.LENGTH_SHORT).show();
                    // On failure the dialog shows a short toast and closes itself instead of
                    // showing an empty form.
                    dismiss();
                }
            });
        }
    }

    public void buildForm() {
        LinearLayout mainLinearLayout = (LinearLayout)findViewById(R.id.mainLinearLayout);
        // Removes the rows from any earlier load before new ones are added.
        mainLinearLayout.removeAllViewsInLayout();
        LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (final Filter.Definition filterDefinition : filterDefinitions) {
            final LinearLayout filterLinearLayout = (LinearLayout)vi.inflate(R.layout.filter_item, null);

            TextView labelTextView = (TextView)filterLinearLayout.findViewById(R.id.labelTextView);
            labelTextView.setText(filterDefinition.getLabel());

            EditText valueEditText = (EditText)filterLinearLayout.findViewById(R.id.valueEditText);
            // The loop does not stop at the first match. If two filters share a key, the last
            // one's value is what ends up in the field.
            for (Filter filter : this.filters) {
                if (filter.getKey().equals(filterDefinition.getKey())) {
                    valueEditText.setText(filter.getValue());
                }
            }
            // The watcher is attached after the pre-fill, so filling in the saved value does not
            // fire it and does not create a filter.
            valueEditText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    Filter filter = null;
                    // The filter is searched for again on every change, because earlier edits may
                    // have added or removed it since the row was built.
                    for (Filter existingFilter : filters) {
                        if (existingFilter.getKey().equals(filterDefinition.getKey())) {
                            filter = existingFilter;
                        }
                    }

                    // If we don't have a filter for this definition, add a new one.
                    if (filter == null) {
                        filter = new Filter();
                        filter.setKey(filterDefinition.getKey());
                        filters.add(filter);
                    }

                    // Set filter value.
                    String value = s.toString();
                    // Typing "a" adds a filter with this key and value "a". Clearing the field
                    // removes it, and typing again creates a new Filter object.
                    if (value.length() > 0) {
                        filter.setValue(s.toString());
                    }
                    else {
                        // An empty value removes the filter.
                        filters.remove(filter);
                    }
                }
            });

            mainLinearLayout.addView(filterLinearLayout);
        }
    }

    /**
     * Returns the same list passed to the constructor, with all edits made in this dialog.
     */
    public ArrayList<Filter> getFilters() {
        return this.filters;
    }

    /**
     * Setting the provider starts a load at once, in addition to the one made in onStart.
     */
    public void setProvider(ContactProvider provider) {
        this.provider = provider;

        loadFilterDefinitions();
    }

}

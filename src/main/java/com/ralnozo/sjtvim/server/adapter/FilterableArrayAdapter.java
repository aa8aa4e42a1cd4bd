/*
 * Adapter for a drop-down, such as an auto-complete field, that shows each item's text and can
 * narrow the list by typed text. getView and getDropDownView share createView, which puts the
 * item's text into a TextView of the row. ListFilter copies the full list into originalItems on
 * its first run and filters that copy on a worker thread. publishResults then replaces items with
 * the result on the UI thread, so items holds the visible subset while originalItems keeps every
 * entry. The lock guards each copy taken from originalItems.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable  {

    /**
     * The list currently shown; publishResults replaces it with each filter result, so after a
     * filter it is no longer the caller's list.
     */
    public List<T> items;
    /**
     * Held whenever originalItems is created or copied during filtering.
     */
    private Object lock = new Object();
    private int layoutResId;
    private int dropDownResId;
    private int textViewId;
    /**
     * Null until the first filter run, then a full copy of items. Later filters always start from
     * this copy, so entries added to the caller's list afterwards never appear in filter results.
     */
    private ArrayList<T> originalItems;
    private boolean dataChanged;

    private FilterableArrayAdapter<T>.ListFilter filter;
    private LayoutInflater inflater;

    /** Rows and drop-down rows inflate resource and show each item in its textViewResourceId (0: the row itself). */
    public FilterableArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        this.inflater = LayoutInflater.from(context);
        // Normal rows and drop-down rows use the same layout.
        this.layoutResId = this.dropDownResId = resource;
        this.textViewId = textViewResourceId;
        this.items = objects;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        dataChanged = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.createView(position, convertView, parent, this.layoutResId);
    }

    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;
        // A recycled row is reused when offered; otherwise the layout is inflated with the parent
        // for layout params but not attached to it.
        if (convertView == null) {
            view = this.inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // With id 0 the whole row must be a TextView. A row or child of another type raises
            // the ClassCastException below, which is rethrown as an IllegalStateException.
            if (this.textViewId == 0) {
                text = (TextView) view;
            } else {
                text = (TextView) view.findViewById(this.textViewId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = this.getItem(position);
        // CharSequence items are set directly and keep any spans; every other item is shown
        // through its toString().
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return this.createView(position, convertView, parent, this.dropDownResId);
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so every call shares one ListFilter.
        if (this.filter == null) {
            this.filter = new ListFilter();
        }

        return this.filter;
    }

    private class ListFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The snapshot is taken only on the first run, before items is ever replaced by a
            // result.
            if (FilterableArrayAdapter.this.originalItems == null) {
                synchronized (FilterableArrayAdapter.this.lock) {
                    FilterableArrayAdapter.this.originalItems = new ArrayList(FilterableArrayAdapter.this.items);
                }
            }

            // Matching ignores case. An item passes if its text starts with the prefix, or if any
            // space-separated word contains it anywhere. E.g. "ma" keeps "Main St" by its start,
            // "Old market" through the word "market", and "Roma Park" because "roma" contains
            // "ma".
            if (prefix != null && prefix.length() != 0) {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList originalValues;
                synchronized (FilterableArrayAdapter.this.lock) {
                    originalValues = new ArrayList(FilterableArrayAdapter.this.originalItems);
                }

                int count = originalValues.size();
                ArrayList<T> newValues = new ArrayList();

                for (int i = 0; i < count; i++) {
                    T e = (T) originalValues.get(i);
                    String item = e.toString().toLowerCase();
                    if (item.startsWith(prefixString)) {
                        newValues.add(e);
                    } else {
                        String[] words = item.split(" ");

                        for (String word : words) {
                            if (word.indexOf(prefixString) != -1) {
                                newValues.add(e);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            } else {
                ArrayList originalValues;
                synchronized (FilterableArrayAdapter.this.lock) {
                    originalValues = new ArrayList(FilterableArrayAdapter.this.originalItems);
                }

                results.values = originalValues;
                results.count = originalValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            FilterableArrayAdapter.this.items = (List) results.values;
            // An empty result marks the data set invalid instead of reporting a plain change.
            if (results.count > 0) {
                FilterableArrayAdapter.this.notifyDataSetChanged();
            } else {
                FilterableArrayAdapter.this.notifyDataSetInvalidated();
            }

        }
    }
}

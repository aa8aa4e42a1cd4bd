/*
 * Lists SearchItem rows for the search screen. It owns one ImageLoader2 that its view holders
 * share. getView inflates a row and its holder once, stores the holder in the view tag, and
 * rebinds it when the view is recycled.
 */
package com.ralnozo.sjtvim.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sjtvim.R;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private List<SearchItem> items;
    private Context context;
    public ImageLoader2 imageLoader;
    
    public SearchResultAdapter(Context context, List<SearchItem> items) {
        this.context = context;
        this.items = items;
        imageLoader = new ImageLoader2(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, since items have no stable key here.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // With an empty list, convertView is returned unchanged, which may be null.
            if (items.size() <= 0) {
                return convertView;
            }
            SearchItem item = items.get(position);
            SearchItemViewHolder holder;
            if (convertView != null) {
                // A recycled view is taken to carry a SearchItemViewHolder in its tag, set by the
                // branch below.
                holder = (SearchItemViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.search_list_item, parent, false);
                holder = new SearchItemViewHolder(context, view, this);
                view.setTag(holder);
            }
            holder.bindItem(item);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // If binding threw, the inflated row is still returned, possibly with only some fields
        // filled.
        return view;
    }

}

/*
 * Feeds place suggestions to a list, one row per SuggestionInfo, using the bus_select_list_item
 * layout. getView inflates a row only when none is recycled and stores a SuggestionViewHolder in
 * its tag. It then hands each item to the holder, which fills in the name and the district.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralnozo.sjtvim.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends BaseAdapter {

    Context context;
    List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();

    /**
     * Uses the caller's list as given, so getCount and getView read whatever that list holds.
     */
    public SuggestionAdapter(Context context, List<SuggestionResult.SuggestionInfo> suggestions) {
        this.context = context;
        this.suggestions = suggestions;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionResult.SuggestionInfo suggestionInfo = suggestions.get(position);
        SuggestionViewHolder holder;
        // A recycled row already carries the holder that was set as its tag below.
        if(convertView != null) {
            holder = (SuggestionViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.bus_select_list_item, parent, false);
            holder = new SuggestionViewHolder(context, convertView);
            convertView.setTag(holder);
        }
        holder.bindData(suggestionInfo, position);
        return convertView;
    }
}

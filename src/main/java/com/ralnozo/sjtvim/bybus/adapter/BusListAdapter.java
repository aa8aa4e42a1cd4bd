/*
 * Backs a ListView of TransitStep rows. getView reuses a recycled row and its BusListItemHolder
 * tag when one is given. Otherwise it inflates bus_list_item and builds a holder with the context
 * and the BusAround passed in here. Either way, the holder is then rebound to the step at that
 * position.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.bybus.BusAround;
import com.ralnozo.sjtvim.server.model.TransitStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 公交的ListView
 */
public class BusListAdapter extends BaseAdapter {
    List<TransitStep> items = new ArrayList<>();
    Context context;
    BusAround busAround;

    /**
     * The list is used as given, not copied, and must be non-null because getCount calls size on
     * it.
     */
    public BusListAdapter(Context context, List<TransitStep> items, BusAround busAround) {
        this.context = context;
        this.items = items;
        this.busAround = busAround;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TransitStep item = this.items.get(position);

        BusListItemHolder holder = null;

        if (convertView != null) {
            holder = (BusListItemHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.bus_list_item, parent, false);
            holder = new BusListItemHolder(context, convertView, busAround);
            convertView.setTag(holder);
        }

        holder.bind(item, position);

        return convertView;
    }

}

/*
 * Shows the bus lines that serve a station in a list, one row per TransitStep, with the line name
 * stripped of 路 and the step's detail text below it. setStations swaps in a new list without
 * calling notifyDataSetChanged, so the caller has to trigger the refresh. Rows are recycled
 * through a ViewHolder stored as each view's tag.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.model.TransitStep;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 公交站点线路列表
 */

public class BusStationLineAdapter extends BaseAdapter {

    private List<TransitStep> stations = new ArrayList<>();
    private Context context;

    public BusStationLineAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits the caller makes to it are
     * read by getCount and getView.
     */
    public void setStations(List<TransitStep> stations) {
        this.stations = stations;
    }

    @Override
    public int getCount() {
        if (stations.isEmpty()) {
            return 0;
        } else {
            return stations.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TransitStep step = stations.get(position);
        ViewHolder holder;
        // A row is inflated only when no recycled one is offered, and the holder is attached as
        // its tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bus_station_line, null);
            holder = new ViewHolder();
            holder.lineName = (TextView) convertView.findViewById(R.id.tv_item_bus_station_line);
            holder.lineTime = (TextView) convertView.findViewById(R.id.tv_item_bus_station_line_time);
            holder.lineDetail = (TextView) convertView.findViewById(R.id.tv_item_bus_station_line_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String lineName = step.getLineName();
        // Every 路 in the name is removed, e.g. "15路" shows as "15".
        String lineName2 = lineName.replaceAll("路", "");
        holder.lineName.setText(lineName2);
        holder.lineDetail.setText(step.getDetail());
        return convertView;
    }

    class ViewHolder {
        TextView lineName;
        TextView lineTime;
        TextView lineDetail;
    }
}

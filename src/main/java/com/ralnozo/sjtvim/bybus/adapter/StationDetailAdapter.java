/*
 * Backs the list of RouteLeg stops shown in a bus query's detail view. Every StationItemHolder it
 * creates gets the caller's track width. For each row, getView reuses or inflates
 * bus_around_station_detail_list_item2, binds the leg, then sets the chat click from the leg's
 * walk distance, transfer distance and title.
 */
package com.ralnozo.sjtvim.bybus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.model.RouteLeg;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交查询详情站点数据
 */
public class StationDetailAdapter extends BaseAdapter {

    List<RouteLeg> stations = new ArrayList<RouteLeg>();
    private int width;

    Context context;

    /**
     * width never changes after construction, so every holder is made with the same track width.
     */
    public StationDetailAdapter(Context context, List<RouteLeg> stations, int width) {
        this.context = context;
        this.stations = stations;
        this.width = width;
    }

    /**
     * Swaps the list by reference and does not notify the adapter, so the caller must trigger the
     * refresh.
     */
    public void setStations(List<RouteLeg> stations) {
        this.stations = stations;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RouteLeg station = this.stations.get(position);

        StationItemHolder holder = null;

        if (convertView != null) {
            holder = (StationItemHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.bus_around_station_detail_list_item2, parent,
                    false);

            holder = new StationItemHolder(context, convertView, width);
            convertView.setTag(holder);
        }

        holder.bind(station, position);
        // Runs after bind on every row, so the chat listener matches the leg just bound. Unlike
        // bind, this line uses the leg directly, so the list must hold no null entries.
        holder.setChatClick(station.getWalkDistance(), station.getTransferDistance(), station.getTitle());
        return convertView;
    }
}

/*
 * Feeds an expandable list of nearby stations. Each group row shows a RoutePlan's start name, its
 * distance in metres and its end name. Each child row shows one RouteLeg from that station's
 * getSegments(), with its line, endpoints and arrival details. Rows are recycled through holder
 * objects stored as view tags, so every bind must reset anything an earlier bind may have changed.
 * Both view methods catch any exception, print it and return the view as it stands. setStations
 * swaps the data without refreshing the list, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.model.RouteLeg;
import com.ralnozo.sjtvim.server.model.RoutePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list: each group is a station (RoutePlan), and its children are the bus lines from
 * getSegments().
 */
public class BusAroundStationAdapter extends BaseExpandableListAdapter {
    /**
     * Used only to inflate row layouts.
     */
    Context context;
    //Group数据
    List<RoutePlan> stations = new ArrayList<>();

    public BusAroundStationAdapter(Context context){
        this.context = context;
    }

    /**
     * Keeps the caller's list itself; a null list makes getGroupCount throw.
     */
    public void setStations(List<RoutePlan> stations) {
        this.stations = stations;
    }


    @Override
    public int getGroupCount() {
        return stations.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getSegments() must not return null for any station, or this throws.
        return stations.get(groupPosition).getSegments().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return stations.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return stations.get(groupPosition).getSegments().get(childPosition);
    }

    /**
     * Every group and child id is 0 and hasStableIds is false, so ids never identify rows.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            RoutePlan routePlan = stations.get(groupPosition);
            // The holder and its view lookups are created once per inflated view; recycled views
            // reuse the tag.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.bus_around_station_list_item,parent , false);
                BusAroundGroupHolder busAroundGroupHolder = new BusAroundGroupHolder();
                busAroundGroupHolder.distanceText = (TextView) convertView.findViewById(R.id.bus_station_distance_text);
                busAroundGroupHolder.nameText = (TextView) convertView.findViewById(R.id.bus_station_name_text);
                busAroundGroupHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_item_bus_around_station_arrow);
                busAroundGroupHolder.allNameText = (TextView) convertView.findViewById(R.id.tv_item_bus_around_station_all_name);

                busAroundGroupHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_bus_around_group);
                busAroundGroupHolder.lineView = convertView.findViewById(R.id.v_bus_around_station_line);
                convertView.setTag(busAroundGroupHolder);
            }
            BusAroundGroupHolder busAroundGroupHolder = (BusAroundGroupHolder) convertView.getTag();
            busAroundGroupHolder.nameText.setText(routePlan.getStartName());
            // The value is multiplied by 1000 and truncated by the int cast. For example, 0.3456
            // becomes 345.6, then 345, shown as "345m".
            int distance = (int)(routePlan.getDistance()*1000.0);
            busAroundGroupHolder.distanceText.setText(distance+"m");
            busAroundGroupHolder.allNameText.setText(routePlan.getEndName());
            // Both branches set the arrow, the end-name visibility, the background and the line,
            // so a recycled row never keeps its old expanded look. A collapsed row shows the end
            // name; an expanded row hides it and shows the line with the top background.
            if (isExpanded) {
                busAroundGroupHolder.arrowImage.setImageResource(R.drawable.icon_item_around_station_up);
                busAroundGroupHolder.allNameText.setVisibility(View.GONE);
                busAroundGroupHolder.groupLayout.setBackgroundResource(R.drawable.bg_around_station_group_top);
                busAroundGroupHolder.lineView.setVisibility(View.VISIBLE);
            }else {
                busAroundGroupHolder.arrowImage.setImageResource(R.drawable.icon_item_around_station_down);
                busAroundGroupHolder.allNameText.setVisibility(View.VISIBLE);
                busAroundGroupHolder.groupLayout.setBackgroundResource(R.drawable.bg_around_station_group);
                busAroundGroupHolder.lineView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            RoutePlan routePlan = stations.get(groupPosition);
            RouteLeg routeLeg = routePlan.getSegments().get(childPosition);
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.bus_around_station_detail_list_item, parent, false);
                BusAroundDetailHolder busAroundDetailHolder = new BusAroundDetailHolder();
                busAroundDetailHolder.startEndText = (TextView) convertView.findViewById(R.id.bus_around_station_list_detail_item_start_end_name);
                busAroundDetailHolder.timeText = (TextView) convertView.findViewById(R.id.bus_around_station_list_detail_item_time);
                busAroundDetailHolder.timeUnitText = (TextView) convertView.findViewById(R.id.bus_around_station_list_detail_item_timetext);
                busAroundDetailHolder.lineNameText = (TextView) convertView.findViewById(R.id.bus_around_station_list_detail_item_name);
                busAroundDetailHolder.distanceText = (TextView) convertView.findViewById(R.id.tv_bus_around_distance);
                busAroundDetailHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_child_bus_around_station);
                convertView.setTag(busAroundDetailHolder);
            }


            BusAroundDetailHolder busAroundDetailHolder = (BusAroundDetailHolder) convertView.getTag();

            // The last child of a group gets the bottom background and all others get the middle
            // one. With 3 segments, child 2 is the bottom row.
            if(routePlan.getSegments().size()-1 == childPosition){
                busAroundDetailHolder.itemLayout.setBackgroundResource(R.drawable.bg_around_station_child_bottom);
            }else {
                busAroundDetailHolder.itemLayout.setBackgroundResource(R.drawable.bg_around_station_child_middle);
            }

            // Every "路" is removed from the line name, so "15路" is shown as "15".
            String lineNumber = routeLeg.getLineName().replaceAll("路", "");
            busAroundDetailHolder.lineNameText.setText(lineNumber);
            String stop = routeLeg.getFromStation() + " - " + routeLeg.getToStation(); //起点站- 终点站
            busAroundDetailHolder.startEndText.setText(stop);

            // A negative value selects the "?" display below, but only when status is empty.
            int waitMinutes = routeLeg.getWaitMinutes();

            // 到站时间（分钟）
            String waitMinutesText = routeLeg.getWaitTimeText().replaceAll("分", "");

            // 车辆状态
            String status = routeLeg.getStatus();

            // 到达前的站数
            String stopsText = routeLeg.getArrivalText().replace("后到达", "");

            // 距离
            String walkDistance = routeLeg.getWalkText().replaceAll("距", "").replaceAll("公里", "km");

            // 复用的条目可能被隐藏过
            busAroundDetailHolder.timeText.setVisibility(View.VISIBLE);
            busAroundDetailHolder.distanceText.setVisibility(View.VISIBLE);
            // With an empty status, timing is shown. A negative waitMinutes shows "?" minutes and
            // only the stops text. Otherwise the wait text is shown with "分" removed, or "--" if
            // nothing remains, followed by stops and walking distance. For example, "5分" shows
            // "5", and "距1.2公里" becomes "1.2km".
            if(TextUtils.isEmpty(status)){
                if (waitMinutes < 0) {
                    busAroundDetailHolder.timeText.setText("?");
                    busAroundDetailHolder.timeUnitText.setText("分钟");
                    busAroundDetailHolder.distanceText.setText("" + stopsText);
                }else {
                    String busTime = TextUtils.isEmpty(waitMinutesText) ? "--" : waitMinutesText;
                    busAroundDetailHolder.timeText.setText(busTime);
                    busAroundDetailHolder.timeUnitText.setText("分钟");
                    busAroundDetailHolder.distanceText.setText("" + stopsText + " / " + walkDistance);
                }
            }else  {
                // NO_BUS hides the minutes and shows placeholder stops and distance, while CLOSED
                // hides both minutes and distance. Any other non-empty status sets no text, so the
                // row shows whatever its recycled views last held.
                if(RouteLeg.NO_BUS.equals(status)){
                    busAroundDetailHolder.timeText.setVisibility(View.GONE);
                    busAroundDetailHolder.timeUnitText.setText("等待发车");
                    busAroundDetailHolder.distanceText.setText("?" + "站" + " / " + "?km");
                }else if(RouteLeg.CLOSED.equals(status)){
                    busAroundDetailHolder.timeText.setVisibility(View.GONE);
                    busAroundDetailHolder.timeUnitText.setText("不在运营时间");
                    busAroundDetailHolder.distanceText.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, so taps on bus-line rows reach the list's child click
        // listener.
        return true;
    }

    class BusAroundGroupHolder{
        TextView distanceText;         //距离
        TextView nameText;         //站名
        TextView allNameText;         //站点路线（全部线路，收起时显示）
        ImageView arrowImage;        //箭头

        LinearLayout groupLayout;     //群组布局（主要用于加载布局样式）
        View lineView;             //线段
    }

    class BusAroundDetailHolder {
        TextView startEndText;     //起点 - 终点名称
        TextView timeText;     //分钟
        TextView timeUnitText;     //时间单位或状态
        TextView lineNameText;     //子项名称（路线）
        TextView distanceText;     //距离 | 站数
        LinearLayout itemLayout; //child布局
    }
}

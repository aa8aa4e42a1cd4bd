/*
 * Shows one row per transit route from the map SDK's MassTransitRouteLine. Each row shows the
 * joined bus line names, the total duration, the total stop count, the first boarding station and
 * the total walking distance. getView recomputes these totals on each bind from the route's
 * getNewSteps(), reading only the first TransitStep of each step group. setRoutes replaces the
 * list without refreshing it.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.ralnozo.sjtvim.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交导航方案列表
 */
public class BusPlanAdapter extends BaseAdapter {
    
    private List<MassTransitRouteLine> routes = new ArrayList<>();
    private Context context;
    
    public BusPlanAdapter(Context context){
        this.context = context;
    }
    
    public void setRoutes(List<MassTransitRouteLine> routes){
        this.routes = routes;
    }

    @Override
    public int getCount() {
        // An empty list gives 0, the same as size(); a null list would throw.
        return routes.isEmpty() ? 0 : routes.size();
    }

    @Override
    public Object getItem(int i) {
        return routes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MassTransitRouteLine route = routes.get(i);
        BusPlanHolder busPlanHolder = null;
        if(view != null){
            busPlanHolder = (BusPlanHolder) view.getTag();
        }else {
            busPlanHolder = new BusPlanHolder();
            view = LayoutInflater.from(context).inflate(R.layout.bus_plan_list_item, viewGroup, false);
            busPlanHolder.nameText = (TextView) view.findViewById(R.id.bus_plan_list_item_name);
            busPlanHolder.stateText = (TextView) view.findViewById(R.id.tv_item_bus_plan_list_state);
            busPlanHolder.timeText = (TextView) view.findViewById(R.id.tv_item_bus_plan_time);
            busPlanHolder.walkText = (TextView) view.findViewById(R.id.tv_item_bus_plan_walk);
            busPlanHolder.stationCountText = (TextView) view.findViewById(R.id.tv_item_bus_plan_station_count);
            busPlanHolder.locationText = (TextView) view.findViewById(R.id.tv_item_bus_plan_station_location);
            view.setTag(busPlanHolder);
        }
        
        List<List<MassTransitRouteLine.TransitStep>> newSteps = route.getNewSteps();
        
        //公交路线列表
        String busName = "";
        
        //起始站名
        String startName = "";
        
        //途经站总数
        int stationCount = 0;

        //步行距离
        int walkTotalDistance = 0;
        
        for(int j = 0; j < newSteps.size(); j++){
            // Only the first step of each inner list is read; an empty inner list would throw
            // here, as nothing catches it.
            MassTransitRouteLine.TransitStep step = newSteps.get(j).get(0);
            
            BusInfo busInfo = step.getBusInfo();
            if(busInfo != null){
                // Each bus step adds "→" and its name. Steps for buses "A" and then "B" give
                // "→A→B", and the leading arrow is stripped below to give "A→B".
                busName += "→" + busInfo.getName();
                stationCount += busInfo.getStopNum();
                // startName is set only once, from the first step that has BusInfo.
                if(TextUtils.isEmpty(startName)){
                    //起始站点（首个公交的出发站）
                    startName = busInfo.getDepartureStation();
                }
            }

            // Only walking steps add to the walking total; bus step distances are left out.
            if(step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK){
                //该步骤的路径距离
                walkTotalDistance += step.getDistance();
            }
        }
        
        //去第一个 “ → ”
        busName = busName.replaceFirst("→", "");
        busPlanHolder.nameText.setText(busName);
        // The duration is treated as seconds by formatDuration.
        busPlanHolder.timeText.setText(formatDuration(route.getDuration()));

        busPlanHolder.stationCountText.setText(stationCount + "站");
        busPlanHolder.locationText.setText(startName);

        String distanceText = "";
        // Above 1000 m, integer division truncates to one decimal. For example, 1299/100 is 12,
        // and 12/10f is 1.2, shown as "1.2km". Exactly 1000 stays "1000m".
        if(walkTotalDistance > 1000){
            //单位：km
            distanceText = walkTotalDistance/100/10f + "km";
        }else {
            //单位：m
            distanceText = walkTotalDistance + "m";
        }

        busPlanHolder.walkText.setText(distanceText);

        return view;
    }

    /**
     * 路线：时间转化
     */
    private String formatDuration(int duration){
        // Below 60 the value is shown in seconds, and below 3600 in whole minutes. Above that it
        // shows hours, with minutes only when the remainder is non-zero. For example, 150 gives
        // 2分钟, 3725 gives 1小时2分钟 and 7200 gives 2小时.
        String res = "";
        if(duration < 60){
            //<1分钟
            res = duration + "秒";
        }else {
            if(duration < 3600){
                //<1小时
                res = duration/60 + "分钟";
            }else {
                //>1小时
                if((duration/60)%60 == 0){
                    res = duration/60/60 + "小时";
                }else {
                    res = duration/60/60 + "小时" + (duration/60)%60 + "分钟";
                }
            }
        }
        return res;
    }
    
    class BusPlanHolder{
        TextView nameText;     //线路名称
        TextView stateText;     //状态
        TextView timeText;     //路线时间
        TextView walkText;     //步行距离
        TextView stationCountText;     //站数
        TextView locationText;     //起始站
    }
}

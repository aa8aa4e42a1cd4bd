/*
 * Lists the RouteSegment entries of one transit plan, one row per segment. Each row's binding is
 * handed to BusPlanDetailHolder.bindStep together with the segment's position. The holder is built
 * from the inflated view once and stored as its tag, so recycled views reuse it.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.model.RouteSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交导航：路线详情
 */

public class BusPlanDetailAdapter extends BaseAdapter {

    private List<RouteSegment> details = new ArrayList<>();
    private Context context;

    public BusPlanDetailAdapter(Context context,List<RouteSegment> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        // An empty list yields 0; a null list passed to the constructor would make this throw.
        return details.isEmpty() ? 0 : details.size();
    }

    @Override
    public Object getItem(int i) {
        return details.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        RouteSegment routedDetail = details.get(i);
        BusPlanDetailHolder busPlanDetailHolder = null;
        if(convertView != null){
            busPlanDetailHolder = (BusPlanDetailHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.bus_plan_list_detail_item,viewGroup,false);
            busPlanDetailHolder = new BusPlanDetailHolder(context, convertView);
            convertView.setTag(busPlanDetailHolder);
        }
        // Runs on every bind, for new and recycled views alike, so the holder sees every segment
        // shown in that view.
        busPlanDetailHolder.bindStep(routedDetail, i);

        return convertView;
    }

}

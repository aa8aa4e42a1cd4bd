/*
 * Holds the views of one row in a route detail list and fills them from a RouteSegment. The
 * constructor looks up every child view once. bindStep then hides the start, walk and bus sections
 * and reveals only the one that matches the segment's kind, so a reused row never shows leftovers
 * from the segment it last displayed. The one start section serves both the start (kind 4) and the
 * end (kind 5), told apart by its icon and by which connector line is visible.
 */
package com.ralnozo.sjtvim.server.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.server.model.RouteSegment;

/**
 * 公交规划详情列表ViewHolder，显示具体的地铁和公交列表
 */
public class BusPlanDetailHolder {

    /**
     * Kept so bindStep can load the subway and bus icons from resources.
     */
    private Context context;

    // 起点
    private RelativeLayout startLayout;
    private ImageView startImage;
    private TextView startName;
    private View bottomLine;
    private View topLine;

    // 步行
    private RelativeLayout walkLayout;
    private TextView walkName;

    // 公交、地铁
    private RelativeLayout busLayout;
    private TextView busName;
    private TextView busStartName;
    private TextView busDetail;
    private TextView busDetailStation;
    private TextView busEndName;

    // 高亮颜色
    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#6fba2c"));

    /**
     * Row views are found once here; a caller keeps the holder with its row so bindStep can run on
     * each reuse without new lookups.
     */
    public BusPlanDetailHolder(Context context, View convertView) {
        this.context = context;
        bindViews(convertView);
    }

    private void bindViews(View convertView) {
        // 起点
        startLayout = (RelativeLayout) convertView.findViewById(R.id.bus_plan_list_detail_start_relativeLayout);
        startImage = (ImageView) convertView.findViewById(R.id.bus_plan_list_detail_start_image);
        startName = (TextView) convertView.findViewById(R.id.bus_plan_list_detail_start_name);
        bottomLine = convertView.findViewById(R.id.bus_plan_list_detail_bottom_line);
        topLine = convertView.findViewById(R.id.bus_plan_list_detail_top_line);

        // 步行
        walkLayout = (RelativeLayout) convertView.findViewById(R.id.bus_plan_list_detail_walk_relativeLayout);
        walkName = (TextView) convertView.findViewById(R.id.bus_plan_list_detail_walk_name);

        // 公交、地铁
        busLayout = (RelativeLayout) convertView.findViewById(R.id.bus_plan_list_detail_bus_relativeLayout);
        busName = (TextView) convertView.findViewById(R.id.bus_plan_list_detail_bus_name);
        busStartName = (TextView) convertView.findViewById(R.id.bus_plan_list_detail_bus_start_name);
        busDetail = (TextView) convertView.findViewById(R.id.bus_plan_list_detail_bus_detail);
        busDetailStation = (TextView) convertView.findViewById(R.id.bus_plan_list_detail_bus_detail_station);
        busEndName = (TextView) convertView.findViewById(R.id.bus_plan_list_detail_bus_end_name);
    }

    /**
     * Runs before each bind, because a recycled row may still show the section of an earlier
     * segment.
     */
    private void hideLayouts() {
        startLayout.setVisibility(View.GONE);
        walkLayout.setVisibility(View.GONE);
        busLayout.setVisibility(View.GONE);
    }

    /**
     * 绑定数据
     * @param step
     * @param position
     */
    public void bindStep(RouteSegment step, int position) {
        // A null segment leaves the row untouched, including any section still visible from its
        // previous bind.
        if(step == null) {
            return;
        }

        hideLayouts();

        // Kinds other than 4, 1, 2 and 5 leave all three sections hidden, so the row shows
        // nothing.
        switch (step.getKind()) {
            case 4:
                // 起点
                startLayout.setVisibility(View.VISIBLE);
                startImage.setBackgroundResource(R.drawable.bus_start_image);
                startName.setText("起点("+ step.getInstruction() + ")");
                // For the start row the line above the icon is hidden and the one below is shown,
                // so the connector runs only downward into the next step.
                topLine.setVisibility(View.GONE);
                bottomLine.setVisibility(View.VISIBLE);
                break;

            case 1:
                walkLayout.setVisibility(View.VISIBLE);
                // Units are shortened in the displayed text, e.g. "步行200米" becomes "步行200m" and
                // "1.5公里" becomes "1.5km".
                walkName.setText(step.getInstruction().replaceAll("米", "m").replaceAll("公里", "km"));
                break;

            case 2:
                busLayout.setVisibility(View.VISIBLE);
                String lineName = step.getLineName();
                // Any line name containing 地铁 gets the subway icon and every other name gets the
                // bus icon, drawn above the name text.
                if (lineName.contains("地铁")) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.bus_plan_list_detail_subway_image);
                    busName.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.bus_plan_list_detail_bus_image);
                    busName.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                }

                busName.setText(lineName);
                busStartName.setText(step.getStartName() + "  上车");
                busEndName.setText(step.getEndName() + "  下车");

                String content = step.getInstruction();
                // Cuts from the first "(" through the first ")" inclusive, so the instruction is
                // expected to hold such a pair; e.g. "5路(A-B)" yields "(A-B)", which is shown
                // after the line name.
                String substring = content.substring(content.indexOf("("), content.indexOf(")") + 1);
                busDetail.setText(lineName + substring);
                // stepCount is printed as a station count, e.g. 6 gives "6站".
                busDetailStation.setText(step.getStepCount() + "站");
                break;

            case 5:
                // 终点
                startLayout.setVisibility(View.VISIBLE);
                startImage.setBackgroundResource(R.drawable.bus_end_image);
                startName.setText(step.getInstruction());
                // The end row mirrors the start row: the connector shows above the icon and not
                // below, and the instruction text is shown as is, without the 起点 wrapper.
                topLine.setVisibility(View.VISIBLE);
                bottomLine.setVisibility(View.GONE);
                break;
        }
    }
}

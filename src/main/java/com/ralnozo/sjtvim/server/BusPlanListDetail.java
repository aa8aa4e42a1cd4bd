/*
 * Shows one public-transit plan from the cached route list as a summary header plus one row per
 * step, and lets the user page between plans. onCreate takes the start index from the intent and
 * uses the shared route list. loadRoute then rebuilds the rows: a start row, one row per step
 * group via addStep, and an arrival row after the last group, while showRouteSummary fills the
 * header. Tapping a walking row hands its two points to the map screen through static fields.
 * Tapping a bus row runs queryBusLine on a worker thread, which asks the app server for the line
 * and opens the line detail screen on the UI thread; the busQuerying flag keeps one such query
 * running at a time.
 */
package com.ralnozo.sjtvim.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.server.adapter.BusPlanDetailAdapter;
import com.ralnozo.sjtvim.server.model.RouteCache;
import com.ralnozo.sjtvim.server.model.RouteSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class BusPlanListDetail extends BaseActivity {
    private RelativeLayout loadingLayout;
    private ImageView prevImage, nextImage;
    private TextView routeNameText, stationCountText, walkText, timeText;
    private ListView listView;
    private BusPlanDetailAdapter adapter;
    /**
     * Rows shown in the list. loadRoute clears and refills it, and the click handler indexes into
     * it, so positions match the adapter built on this same list.
     */
    private List<RouteSegment> items = new ArrayList<>();
    /**
     * Set before a bus-line query starts and cleared by the worker thread when it ends; a tap on a
     * bus row while it is set is ignored.
     */
    private boolean busQuerying = false;

    private MassTransitRouteLine routeLine;
    /**
     * After onCreate this is the same list object as RouteCache.transitRoutes, so changes made to
     * the cache elsewhere show up here.
     */
    private List<MassTransitRouteLine> routeLines = new ArrayList<>();
    private SuggestionResult.SuggestionInfo startInfo, endInfo;
    /**
     * Index into routeLines of the plan on screen; the arrow handlers keep it within 0..size-1.
     */
    private int currentIndex, clickedPosition = 0;
    /**
     * Written by the query thread: the stop name parsed from the tapped row, or empty when none is
     * found.
     */
    String stopName = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_plan_list_detail_layout);
        try {
            // Defaults to the first plan when the caller passes no position; any failure during
            // setup closes the screen.
            currentIndex = getIntent().getIntExtra("position", 0);
            routeLines = RouteCache.transitRoutes;
            initViews();
            loadRoute();
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    private void initViews() {
        loadingLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutJiazai);
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the loading overlay only hides it.
                loadingLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        prevImage = (ImageView) findViewById(R.id.bus_plan_list_detail_per_image);
        prevImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (currentIndex <= 0)
                        return;
                    currentIndex--;
                    loadRoute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        nextImage = (ImageView) findViewById(R.id.bus_plan_list_detail_next_image);
        nextImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // With an empty list, size()-1 is -1, so this returns and nothing is loaded.
                    if (currentIndex >= routeLines.size() - 1)
                        return;
                    currentIndex++;
                    loadRoute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        routeNameText = (TextView) findViewById(R.id.bus_plan_list_detail_name);
        timeText = (TextView) findViewById(R.id.tv_item_bus_plan_detail_time);
        walkText = (TextView) findViewById(R.id.tv_item_bus_plan_detail_walk);
        stationCountText = (TextView) findViewById(R.id.tv_item_bus_plan_detail_station_count);

        listView = (ListView) findViewById(R.id.bus_plan_list_detail_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RouteSegment segment = items.get(position);
                // Only rows flagged as clickable react. addStep sets the flag on both walk (kind 1)
                // and bus (kind 2) rows; the start and arrival rows (kinds 4 and 5) never get it.
                if (!segment.isClickable())
                    return;
                switch (segment.getKind()) {
                    case 1:
                        // The map activity reads these static fields in its onCreate, so they must
                        // be set before startActivity.
                        BusPlanListDetailMap.startPoint = segment.getStartPoint();
                        BusPlanListDetailMap.endPoint = segment.getEndPoint();
                        Intent intent = new Intent(BusPlanListDetail.this, BusPlanListDetailMap.class);
                        startActivity(intent);
                        break;
                    case 2:
                    case 3:
                        // A second tap while a query is running is dropped; queryBusLine clears
                        // the flag when its thread finishes.
                        if (busQuerying)
                            return;
                        busQuerying = true;
                        clickedPosition = position;
                        queryBusLine(segment);
                        break;
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new BusPlanDetailAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the header and rows for currentIndex; an index outside the list leaves the screen
     * unchanged. For a plan with walk, bus and walk groups, the rows become start, walk, bus,
     * walk, arrival.
     */
    private void loadRoute() {
        try {
            if (currentIndex < 0 || currentIndex >= routeLines.size()) {
                return;
            }
            routeLine = routeLines.get(currentIndex);
            startInfo = RouteCache.startSuggestion;
            endInfo = RouteCache.endSuggestion;
            showRouteSummary(routeLine);
            List<List<MassTransitRouteLine.TransitStep>> list = routeLine.getNewSteps();
            items.clear();
            for (int i = 0; i < list.size(); i++) {
                // The start row, labelled with the start suggestion's key, is added only before
                // the first group, so an empty step list yields no rows at all.
                if (i == 0) {
                    RouteSegment segment = new RouteSegment();
                    segment.setKind(4);
                    segment.setInstruction(startInfo.key);
                    items.add(segment);
                }
                // Only the first step of each group is shown; any other steps in the group are not
                // used.
                MassTransitRouteLine.TransitStep step = list.get(i).get(0);
                addStep(step, i == list.size() - 1);
            }
            // A new adapter is built on every load instead of notifying the old one.
            setupAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header with the bus names joined by arrows, the stop count summed over bus steps,
     * the summed walking distance and the plan's duration.
     */
    private void showRouteSummary(MassTransitRouteLine routeLine) {
        try {
            List<List<MassTransitRouteLine.TransitStep>> list = routeLine.getNewSteps();
            String routeName = "";
            int stationCount = 0, walkDistance = 0;
            for (int i = 0; i < list.size(); i++) {
                MassTransitRouteLine.TransitStep step = list.get(i).get(0);
                BusInfo busInfo = step.getBusInfo();
                if (busInfo != null) {
                    // Each bus step adds an arrow before its name, so buses 1 and 2 give "→1→2";
                    // the first arrow is removed below, giving "1→2".
                    routeName += "→" + busInfo.getName();
                    stationCount += busInfo.getStopNum();
                }
                if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
                    walkDistance += step.getDistance();
                }
            }
            routeName = routeName.replaceFirst("→", "");
            routeNameText.setText(routeName);
            timeText.setText(formatDuration(routeLine.getDuration()));
            stationCountText.setText(stationCount + "站");
            String walkStr = "";
            // Above 1000 m, integer division cuts the distance to 100 m steps before it is shown
            // in km: 1234 → 12 → 1.2km. Exactly 1000 stays "1000m".
            if (walkDistance > 1000) {
                walkStr = ((float) (walkDistance / 100)) / 10 + "km";
            } else {
                walkStr = walkDistance + "m";
            }
            walkText.setText(walkStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns seconds into a label, truncating rather than rounding: 45 → 45 seconds, 150 → 2
     * minutes, 3600 → 1 hour, and 5430 → 90 minutes total → 1 hour 30 minutes.
     */
    private String formatDuration(int seconds) {
        String text = "";
        if (seconds < 60) {
            text = seconds + "秒";
        } else if (seconds < 60 * 60) {
            text = seconds / 60 + "分钟";
        } else {
            int total = seconds / 60;
            int minutes = total % 60;
            if (minutes == 0) {
                text = total / 60 + "小时";
            } else {
                text = total / 60 + "小时" + minutes + "分钟";
            }
        }
        return text;
    }

    /**
     * Appends the row for one step and, when isLast is true, the arrival row labelled with the end
     * suggestion's key.
     */
    private void addStep(MassTransitRouteLine.TransitStep step, boolean isLast) {
        RouteSegment segment = new RouteSegment();
        // Walking rows keep only the two points and the instruction text, which the map screen and
        // the list use.
        if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
            segment.setKind(1);
            segment.setClickable(true);
            segment.setStartPoint(step.getStartLocation());
            segment.setEndPoint(step.getEndLocation());
            segment.setInstruction(step.getInstructions());
        } else if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_BUS) {
            segment.setKind(2);
            segment.setClickable(true);
            segment.setStartPoint(step.getStartLocation());
            segment.setEndPoint(step.getEndLocation());
            segment.setInstruction(step.getInstructions());
            segment.setLineName(step.getBusInfo().getName());
            segment.setStartName(step.getBusInfo().getDepartureStation());
            segment.setEndName(step.getBusInfo().getArriveStation());
            segment.setStepCount(step.getBusInfo().getStopNum());
        }
        items.add(segment);
        if (isLast) {
            RouteSegment segment2 = new RouteSegment();
            segment2.setKind(5);
            segment2.setInstruction("到达" + endInfo.key);
            items.add(segment2);
        }
    }

    /**
     * 从换乘说明的"(…方向)"中取出站名，向服务器查询线路并打开线路详情
     */
    private void queryBusLine(RouteSegment segment) {
        // Network work runs off the UI thread; anything that touches views is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                stopName = "";
                try {
                    String instruction = segment.getInstruction();
                    // Matches each parenthesised run of non-space characters, lazily, so each
                    // match stops at the first closing bracket.
                    Matcher matcher = Pattern.compile("\\((\\S+?)\\)").matcher(instruction);
                    while (!matcher.hitEnd() && matcher.find()) {
                        String stopNameTemp = matcher.group(1);
                        if (!TextUtils.isEmpty(stopNameTemp) && stopNameTemp.contains("方向")) {
                            // The first group containing the direction marker wins, and its last
                            // two characters are dropped, so a group ending in that two-character
                            // marker keeps only the station part before it.
                            stopName = stopNameTemp.substring(0, stopNameTemp.length() - 2);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The line name and parsed stop go into the query string as they are; when no stop
                // was found, the station parameter is sent empty.
                String url = "WoBus/BusFromBaidu?busNum=" + segment.getLineName() + "&station=" + stopName + "&cityCode=2101";
                final String response = UrlBuilder.getServerApi(url);
                if (!TextUtils.isEmpty(response)) {
                    // Copied to a final local so the UI runnable uses this query's value even if
                    // the field is overwritten later.
                    final String stop = stopName;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(response);
                                // The reply must hold a Model object; if a key is missing the
                                // exception is only logged and nothing opens.
                                JSONObject jsonObject = json.getJSONObject("Model");
                                String msgText = jsonObject.getString("Msg");
                                // Any non-empty Msg is toasted before Flag is checked, so a failed
                                // lookup still shows its message.
                                if (!TextUtils.isEmpty(msgText)) {
                                    showToastOnActivity(msgText);
                                }
                                String busName = jsonObject.getString("BusName");
                                String allName = jsonObject.getString("AllName");
                                boolean isSuccess = jsonObject.getBoolean("Flag");
                                // Only a true Flag opens the line detail screen. It passes
                                // BusName, AllName and the stops as a JSON string, plus AllName as
                                // a separate extra.
                                if (isSuccess) {
                                    JSONObject infoJSON = new JSONObject();
                                    infoJSON.put("BusName", busName);
                                    infoJSON.put("AllName", allName);
                                    // Without a parsed stop, both stop fields are sent empty;
                                    // otherwise boarding comes from the row and alighting from the
                                    // parsed name.
                                    if (TextUtils.isEmpty(stop)) {
                                        infoJSON.put("OnStop", "");
                                        infoJSON.put("OffStop", "");
                                    } else {
                                        infoJSON.put("OnStop", segment.getStartName());
                                        infoJSON.put("OffStop", stop);
                                    }
                                    Intent intent1 = new Intent(BusPlanListDetail.this, BusLineDetail_Ys.class);
                                    intent1.putExtra("searchInfo", infoJSON.toString());
                                    intent1.putExtra("allName", allName);
                                    startActivity(intent1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Cleared once the UI work is posted, not after it runs, and also when the reply
                // is empty, so another tap can start a new query.
                busQuerying = false;
            }
        }).start();
    }
}

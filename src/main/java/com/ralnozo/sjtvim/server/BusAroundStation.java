/*
 * Shows bus stations near the user in an expandable list, with one group per station and one child
 * per bus line passing it. loadStations builds a query, signs and encrypts it, and posts it on a
 * worker thread. The reply is parsed on the UI thread into RoutePlan/RouteLeg objects, the adapter
 * is refreshed, and every station with lines is expanded. A rejected reply supplies a new token
 * and triggers a limited retry. The loading overlay is held in static fields so static show/hide
 * calls can reach it, and an activeLoads counter keeps it visible until the last pending load has
 * finished.
 */
package com.ralnozo.sjtvim.server;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.server.adapter.BusAroundStationAdapter;
import com.ralnozo.sjtvim.server.model.RouteLeg;
import com.ralnozo.sjtvim.server.model.RoutePlan;
import com.ralnozo.sjtvim.server.helper.RsaUtil;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusAroundStation extends BaseActivity {

    private BusAroundStationAdapter adapter;

    /**
     * Static so the static showLoading/hideLoading can reach them. They hold the views of the most
     * recently created instance until it is destroyed.
     */
    private static View loadingContainer;

    private boolean isLoading = false;

    /**
     * Counts loads started but not yet finished. Example: two quick searches raise it to 2; the
     * first finish brings it to 1 and returns early, and the second brings it to 0 and hides the
     * overlay.
     */
    private int activeLoads = 0;

    private ExpandableListView expandableList;

    /**
     * List the click handlers index into; after a successful load it is the same object as
     * results.
     */
    private List<RoutePlan> groups = new ArrayList<RoutePlan>();

    /**
     * Cleared and refilled in place after each successful parse, and its emptiness decides whether
     * the empty-result layout shows.
     */
    private List<RoutePlan> results = new ArrayList<RoutePlan>();

    private List<RoutePlan> pendingGroups = new ArrayList<RoutePlan>();

    private static SmileyLoadingView loadingView;

    /**
     * Sent as bsnId; it starts as "0" and becomes a station's id when that station's collapsed
     * group is clicked.
     */
    private String selectedStationId = "0";

    private EditText searchEdit;

    private TextView searchButton;

    private RelativeLayout emptyLayout;

    private TextView realTimeSearchView;
    /**
     * Counts rejected replies over the life of the activity: the first two each trigger a retry,
     * and the third (count 3) stops retrying.
     */
    private int retryCount = 0;

    /**
     * Sent as memId; it stays "0" unless login info is present when a load starts.
     */
    private String memberId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_around_station_layout);

        // The request is only issued here and the screen goes on loading whatever the outcome.
        if (!CommonUtils.hasAllPermissions(this)) {
            NetworkUtil.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"});
        }

        // Views have to be bound first, because initAdapter sets the list's adapter and
        // loadStations reads the search box and the loading views.
        initViews();
        initAdapter();
    }

    private void initAdapter() {
        ApiClient.recordVisit("周边站点");

        adapter = new BusAroundStationAdapter(this);
        expandableList.setAdapter(adapter);
        loadStations();
    }

    private void initViews() {
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_real_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        // Tapping the overlay only hides it; the request keeps running and its result is still
        // applied.
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLoading();
            }
        });

        realTimeSearchView = (TextView) findViewById(R.id.et_real_time_search);
        realTimeSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        expandableList = (ExpandableListView) findViewById(R.id.bus_around_station_list);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {

                try {
                    // Reloads only when a collapsed group is opened, using that station's id;
                    // collapsing does not reload.
                    if (!expandableList.isGroupExpanded(position)) {
                        RoutePlan station = groups.get(position);
                        selectedStationId = station.getStationId();

                        loadStations();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returning false lets the list carry out its own expand or collapse.
                return false;
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {

                    // The group position picks the station and the child position picks one of its
                    // lines in getSegments.
                    RoutePlan station = groups.get(groupPosition);
                    RouteLeg busLine = station.getSegments().get(childPosition);

                    JSONObject json = new JSONObject();
                    // A failed put leaves the keys added so far, and the detail screen still opens
                    // with that partial JSON.
                    try {
                        json.put("BusName", busLine.getLineName());
                        json.put("AllName", busLine.getSummary());
                        json.put("OnStop", station.getStartName());
                        json.put("OffStop", busLine.getToStation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(BusAroundStation.this, BusLineDetail_Ys.class);
                    intent.putExtra("searchInfo", json.toString());
                    intent.putExtra("allName", busLine.getSummary());

                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });

        searchEdit = (EditText) findViewById(R.id.et_server_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a load; returning false lets the editor do its
                // default handling as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showLoading();
                    loadStations();
                    //收起键盘
                    KeyboardUtils.hideKeyboard(getApplicationContext(), searchEdit);
                }

                return false;
            }
        });

        searchButton = (TextView) findViewById(R.id.tv_server_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadStations();
                //收起键盘
                KeyboardUtils.hideKeyboard(getApplicationContext(), searchEdit);
            }
        });

        emptyLayout = (RelativeLayout) findViewById(R.id.rl_search_empty);
    }

    @Override
    public void onDestroy() {
        // Clears the static views only if they still belong to this instance, so a newer instance
        // that replaced them keeps its overlay.
        if (loadingContainer == findViewById(R.id.pb_view)) {
            loadingContainer = null;
            loadingView = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing when no live instance holds the overlay.
     */
    public static void showLoading() {
        if (loadingContainer == null) {
            return;
        }
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    /**
     * Safe to call repeatedly; it only hides and stops the overlay of the instance currently
     * stored.
     */
    public static void hideLoading() {
        if (loadingContainer == null) {
            return;
        }
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * Each call shows the overlay, counts one pending load and starts a new thread, so overlapping
     * calls run at the same time. The query uses the inherited longitude and latitude, the
     * selected station id and the trimmed search text.
     */
    private void loadStations() {
        showLoading();
        activeLoads++;

        // The member id is read when the load is called, not when the thread runs.
        if (AppState.loginInfo != null) {
            memberId = AppState.loginInfo.getData().getId() + "";
        }

        //新线程执行任务
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Millisecond timestamp, added to the query as s.
                    String timestamp = System.currentTimeMillis() + "";
                    String cityCode = "2101";
                    // The token is md5Hex(query + signToken), so query must be fully built, in this
                    // order, before signing.
                    String query = "lng=" + longitude + "&lat=" + latitude + "&memId=" + memberId + "&bsnId=" + selectedStationId + "&bsnName=" + searchEdit.getText().toString().trim() + "&cityCode=" + cityCode + "&s=" + timestamp;
                    // The token is added after the query it signs, so the token parameter is not
                    // part of its own digest.
                    String signedQuery = query + "&token=" + RsaUtil.md5Hex(query + RsaUtil.token);
                    List<NameValuePair> params = new ArrayList<>();
                    // The whole signed query is encrypted into one sign parameter, and signType
                    // carries the key size chosen for that query.
                    params.add(new NameValuePair("sign", RsaUtil.encryptWithAssetKey(BusAroundStation.this, signedQuery)));
                    params.add(new NameValuePair("signType", RsaUtil.chooseKeySize(signedQuery) + ""));
                    // An empty response skips parsing; only the finally block below runs.
                    final String response = ApiClient.postRsaApi("WoBus/NearBusStation", params);
                    if (!TextUtils.isEmpty(response)) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonResult = new JSONObject(response);
                                    // When Flag is false the server sends a replacement token. It
                                    // is stored for every later request, and the load is retried
                                    // while the limit allows.
                                    boolean postRequestSuccess = jsonResult.getBoolean("Flag");
                                    if (!postRequestSuccess) {
                                        String newToken = jsonResult.getString("Token");
                                        RsaUtil.token = newToken;
                                        // 限制重试次数
                                        retryCount++;
                                        if (retryCount < 3) {
                                            loadStations();
                                        }
                                    } else {
                                        // This key type from the reply is needed to decrypt each
                                        // line's LiveBusCarList below.
                                        int signType = jsonResult.optInt("SignType");
                                        // Parsed into a separate list and copied only after the whole
                                        // response parsed, so a failed load keeps the previous list.
                                        List<RoutePlan> parsed = new ArrayList<RoutePlan>();

                                        JSONArray jsonList = jsonResult.getJSONArray("List");
                                        for (int i = 0; i < jsonList.length(); i++) {
                                            JSONObject stationObj = jsonList.getJSONObject(i);

                                            RoutePlan station = new RoutePlan();
                                            // RoutePlan fields hold station data: distance is the
                                            // numeric value and summary is its display text.
                                            station.setDistance(stationObj.getDouble("Dist"));
                                            station.setStartName(stationObj.getString("BSN_Name")); // 站名
                                            station.setStationId(stationObj.getString("BSN_ID")); // ID
                                            station.setSummary(stationObj.getString("DistStr")); // 距离信息
                                            station.setLatitude(stationObj.optDouble("BSN_Lat"));
                                            station.setLongitude(stationObj.optDouble("BSN_Lng"));

                                            // A station without LiveBusList keeps an empty segment
                                            // list and an unset endName, and so is not
                                            // auto-expanded.
                                            JSONArray stationLines = stationObj.optJSONArray("LiveBusList");
                                            if (stationLines != null) {
                                                String summary = "";
                                                for (int j = 0; j < stationLines.length(); j++) {
                                                    JSONObject lineObj = stationLines.getJSONObject(j);
                                                    RouteLeg busLine = new RouteLeg();
                                                    // For a station's live line, busId holds BusID
                                                    // and status holds Status.
                                                    busLine.setBusId(lineObj.optInt("BusID")); // busId
                                                    busLine.setLineName(lineObj.optString("BusNum")); // 线路名称
                                                    busLine.setFromStation(lineObj.optString("StartStation"));
                                                    busLine.setToStation(lineObj.optString("EndStation"));
                                                    busLine.setFirstBusTime(lineObj.optString("StartTime")); // 首班车
                                                    busLine.setLastBusTime(lineObj.optString("EndTime")); // 末班车
                                                    busLine.setStatus(lineObj.optString("Status")); // Status

                                                    // Each line name is followed by two spaces; with
                                                    // lines "12" and "35" the station's endName becomes
                                                    // "12  35  ".
                                                    summary += busLine.getLineName() + "  "; // 汇总信息

                                                    String encryptedCars = lineObj.optString("LiveBusCarList");

                                                    //解密车辆详情
                                                    String decryptedCars = RsaUtil.decryptWithAssetKey(BusAroundStation.this, encryptedCars, signType);
                                                    // If the decrypted text is empty, the line keeps its
                                                    // default arrival numbers and is still added.
                                                    if (!TextUtils.isEmpty(decryptedCars)) {
                                                        JSONArray carArray = new JSONArray(decryptedCars);
                                                        for (int k = 0; k < carArray.length(); k++) {
                                                            JSONObject carObj = carArray.getJSONObject(k);
                                                            // Only the first two entries are read. Both set
                                                            // startIndex, so with two entries the second one
                                                            // wins, and later entries are ignored.
                                                            if (k == 0) {
                                                                busLine.setStartIndex(carObj.optInt("a"));
                                                                busLine.setEndIndex(carObj.optInt("b"));
                                                                busLine.setBusMinutes(carObj.optInt("d"));
                                                                busLine.setWalkMeters(carObj.optInt("c"));
                                                            } else if (k == 1) {
                                                                busLine.setStartIndex(carObj.optInt("a"));
                                                                busLine.setLineCount(carObj.optInt("b"));
                                                                busLine.setWaitMinutes(carObj.optInt("d"));
                                                                busLine.setTransferMinutes(carObj.optInt("c"));
                                                            }
                                                        }
                                                    }

                                                    station.getSegments().add(busLine);
                                                }

                                                station.setEndName(summary);
                                            }

                                            parsed.add(station);
                                        }

                                        results.clear();
                                        results.addAll(parsed);
                                        // groups now points at the same list as results, so later
                                        // reloads that refill results also change groups.
                                        groups = results;

                                        // This code is already on the UI thread, so runOnUiThread
                                        // runs this at once, before the expansion loop below.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.setStations(groups);
                                                adapter.notifyDataSetChanged();
                                            }
                                        });

                                        // 默认展开
                                        for (int i = 0; i < groups.size(); i++) {
                                            // Each station with at least one line is expanded and
                                            // selected in turn, so the last such station ends up
                                            // selected.
                                            if (groups.get(i).getSegments().size() > 0) {
                                                expandableList.expandGroup(i);
                                                expandableList.setSelection(i);
                                            }
                                        }
                                    }
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs on the worker thread after any outcome. Both posts here are queued
                    // after the parse runnable, so the counter and the empty check see the parsed
                    // results.
                    resetLoadingState();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (results.isEmpty()) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        // Not kept or joined; the result reaches the screen only through runOnUiThread.
        thread.start();
    }
    /**
     * The decrement is posted to the UI thread, and the increments in loadStations come from
     * UI-thread callers and retries, so the counter only changes on one thread.
     */
    private void resetLoadingState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activeLoads--;
                if (activeLoads > 0) {
                    return;
                }
                // The overlay is hidden only once activeLoads reaches zero, so an earlier load
                // that finishes first leaves it showing for the later ones.
                isLoading = false;
                hideLoading();
            }
        });
    }
}

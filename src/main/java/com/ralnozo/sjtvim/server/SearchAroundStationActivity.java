/*
 * Shows bus stations near a given position as an expandable list, where each station groups the
 * lines that serve it, and opens a line's details when a child row is tapped. Searching from the
 * button or the keyboard search action, and expanding a collapsed group, all call requestStations.
 * requestStations builds a signed, encrypted query on a background thread and posts the response
 * to the UI thread for parsing. Parsing replaces stationGroups. A second posted step then hides
 * the loading panel, refreshes the adapter and expands each station that has lines. A response
 * with Flag false stores a new token and resends, at most twice over the activity's life.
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
import com.ralnozo.sjtvim.server.helper.RsaUtil;
import com.ralnozo.sjtvim.server.model.RouteLeg;
import com.ralnozo.sjtvim.server.model.RoutePlan;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAroundStationActivity extends BaseActivity {

    private RelativeLayout emptyView;
    private ExpandableListView stationList;
    private TextView searchButton;
    private EditText searchInput;
    private BusAroundStationAdapter adapter;

    private List<RoutePlan> stationGroups = new ArrayList<>(); // 站点列表数据源
    /**
     * Counts Flag-false responses. It is only incremented, never reset in this class, so it limits
     * token retries across the activity's whole life.
     */
    private int retryCount = 0;
    /**
     * Position sent with every request. It is read once from the "lng" and "lat" extras, with 0
     * when an extra is absent.
     */
    private double lng, lat;
    /**
     * Both start as "0". memId becomes the logged-in member id, and bsnId becomes the station id
     * of the last group expanded. Both carry over into later requests, including button searches.
     */
    private String bsnId = "0", memId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_search_station);
        initViews();
        setupViews();
    }

    private void initViews() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingPanel = findViewById(R.id.pb_view);
        loadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });

        searchInput = (EditText)findViewById(R.id.et_server_search);
        searchButton = (TextView)findViewById(R.id.tv_server_search);
        emptyView = (RelativeLayout) findViewById(R.id.rl_search_empty);
        stationList = (ExpandableListView)findViewById(R.id.elv_search_station_list);
    }

    private void setupViews() {
        ApiClient.recordVisit("周边站点");
        lng = getIntent().getDoubleExtra("lng", 0);
        lat = getIntent().getDoubleExtra("lat", 0);
        adapter = new BusAroundStationAdapter(this);
        stationList.setAdapter(adapter);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button path sends the input as bsnName even when it is empty, unlike the
                // keyboard path.
                showLoading();
                requestStations();
                KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
            }
        });
        stationList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                try {
                    // Only a collapsed group triggers a request, which reloads the whole list for
                    // that station id. Returning false lets the list expand or collapse the group
                    // as usual.
                    if (!stationList.isGroupExpanded(groupPosition)){
                        bsnId = stationGroups.get(groupPosition).getStationId();
                        requestStations();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        stationList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                try {
                    RoutePlan stationGroup = stationGroups.get(groupPosition);
                    // Children index into the group's segments, which keep the order in which
                    // LiveBusList listed the lines.
                    RouteLeg busLine = stationGroup.getSegments().get(childPosition);
                    JSONObject busObj = new JSONObject();
                    try {
                        busObj.put("BusName", busLine.getLineName());
                        busObj.put("AllName", busLine.getSummary());
                        // OnStop is the tapped station's name, and OffStop is the line's end
                        // station.
                        busObj.put("OnStop", stationGroup.getStartName());
                        busObj.put("OffStop", busLine.getToStation());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getApplicationContext(), BusLineDetail_Ys.class);
                    intent.putExtra("searchInfo", busObj.toString());
                    intent.putExtra("allName", busLine.getSummary());
                    startActivity(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //处理事件
                    String query = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        showToastOnActivity("请输入查询内容");
                    } else {
                        showLoading();
                        requestStations();
                        KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
                    }
                }
                return false;
            }
        });
    }

    private SmileyLoadingView loadingView;
    private View loadingPanel;
    public void showLoading(){
        loadingPanel.setVisibility(View.VISIBLE);
        loadingView.start();
    }
    public void hideLoading(){
        loadingPanel.setVisibility(View.GONE);
        loadingView.stop();
    }

    private void requestStations() {
        // Without login info, memId keeps its last value, which is "0" unless an earlier request
        // set it.
        if (AppState.loginInfo != null){
            memId = AppState.loginInfo.getData().getId() + "";
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String busStationUrl;
                    // Plain query string. s is the current time in milliseconds, so each request
                    // produces a different string and signature.
                    busStationUrl = "lng=" + lng
                            + "&lat=" + lat
                            + "&memId=" + memId
                            + "&bsnId=" + bsnId
                            + "&bsnName=" + searchInput.getText().toString().trim()
                            + "&cityCode=" + "2101"
                            + "&s=" + System.currentTimeMillis();
                    // The token is the MD5 hex of the query concatenated with RsaUtil.token. It is
                    // appended to the query, so both sign and signType below cover it.
                    busStationUrl = busStationUrl + "&token=" + RsaUtil.md5Hex(busStationUrl + RsaUtil.token);
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    // The whole query is sent encrypted as sign. signType is the value
                    // chooseKeySize returns for that query, sent as text.
                    nameValuePairs.add(new NameValuePair("sign", RsaUtil.encryptWithAssetKey(SearchAroundStationActivity.this, busStationUrl)));
                    nameValuePairs.add(new NameValuePair("signType", RsaUtil.chooseKeySize(busStationUrl) + ""));
                    String path = "WoBus/NearBusStation";
                    final String response = ApiClient.postRsaApi(path, nameValuePairs);
                    // An empty response posts no parse step, but the finally block below still
                    // clears the loading state.
                    if (!TextUtils.isEmpty(response)) {
                        SearchAroundStationActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    boolean flag = json.getBoolean("Flag");
                                    //处理flag为false时更新token并重发请求的逻辑
                                    if (!flag){
                                        String token = json.getString("Token");
                                        RsaUtil.token = token;
                                        retryCount ++;
                                        if (retryCount <3){
                                            requestStations();
                                        }
                                        return;
                                    }

                                    // SignType from the response selects how each LiveBusCarList
                                    // is decrypted. optInt gives 0 when the key is absent.
                                    int signType = json.optInt("SignType");
                                    // Cleared only once Flag is true, so a rejected response keeps
                                    // the previous stations. A parse error midway leaves the
                                    // stations added so far.
                                    stationGroups.clear();
                                    JSONArray array = json.getJSONArray("List");
                                    for(int i=0; i<array.length(); i++) {
                                        JSONObject station = array.getJSONObject(i);
                                        RoutePlan stationGroup = new RoutePlan();
                                        stationGroup.setDistance(station.getDouble("Dist"));
                                        stationGroup.setStartName(station.getString("BSN_Name"));
                                        stationGroup.setStationId(station.getString("BSN_ID"));
                                        stationGroup.setSummary(station.getString("DistStr"));
                                        // optDouble yields NaN when a coordinate is missing.
                                        stationGroup.setLatitude(station.optDouble("BSN_Lat"));
                                        stationGroup.setLongitude(station.optDouble("BSN_Lng"));
                                        JSONArray busArray = station.optJSONArray("LiveBusList");
                                        // A station without LiveBusList gets no segments and no
                                        // endName.
                                        if (busArray != null) {
                                            String allLineName = "";
                                            for (int j=0; j<busArray.length(); j++) {
                                                JSONObject lineObj = busArray.getJSONObject(j);
                                                RouteLeg busLine = new RouteLeg();
                                                busLine.setBusId(lineObj.optInt("BusID"));
                                                busLine.setLineName(lineObj.optString("BusNum"));
                                                busLine.setFromStation(lineObj.optString("StartStation"));
                                                busLine.setToStation(lineObj.optString("EndStation"));
                                                busLine.setFirstBusTime(lineObj.optString("StartTime"));
                                                busLine.setLastBusTime(lineObj.optString("EndTime"));
                                                busLine.setStatus(lineObj.optString("Status"));
                                                // Each line name is followed by two spaces, e.g.
                                                // lines "1" and "5" give "1  5  ", which is stored
                                                // as the group's endName.
                                                allLineName = allLineName + busLine.getLineName() +"  ";
                                                String busListString = lineObj.optString("LiveBusCarList");
                                                String busListDecrypt = RsaUtil.decryptWithAssetKey(
                                                        SearchAroundStationActivity.this, busListString, signType);
                                                // Only a non-empty decrypted string is parsed as a
                                                // JSON array. Otherwise the line keeps just the
                                                // fields set above.
                                                if (!TextUtils.isEmpty(busListDecrypt)) {
                                                    JSONArray busLineArray = new JSONArray(busListDecrypt);
                                                    for (int k=0; k<busLineArray.length(); k++) {
                                                        JSONObject carObj = busLineArray.getJSONObject(k);
                                                        // Element 0 fills startIndex, endIndex, busMinutes
                                                        // and walkMeters from a, b, d and c. Element 1
                                                        // overwrites startIndex and fills lineCount,
                                                        // waitMinutes and transferMinutes. Later elements
                                                        // are ignored.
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
                                                stationGroup.getSegments().add(busLine);
                                            }
                                            stationGroup.setEndName(allLineName);
                                        }
                                        stationGroups.add(stationGroup);
                                    }
                                } catch (Throwable e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including exceptions and Flag-false responses. It is
                    // posted after the parse step, so it sees the updated stationGroups. The
                    // loading panel is therefore hidden even while a retry is still running.
                    SearchAroundStationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (stationGroups.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            adapter.setStations(stationGroups);
                            adapter.notifyDataSetChanged();
                            // Each group with lines is expanded and selected in turn, so the
                            // selection ends on the last such group, e.g. groups 0 and 2 are
                            // expanded and the selection rests at 2.
                            for (int i=0; i<stationGroups.size(); i++) {
                                if (stationGroups.get(i).getSegments().size() > 0) {
                                    stationList.expandGroup(i);
                                    stationList.setSelection(i);
                                }
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }
}

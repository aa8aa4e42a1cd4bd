/*
 * Lets the user search bus lines near the current position by keyword, shows the results page by
 * page in a pull-to-refresh list, and opens a line's details when a row is tapped. A search from
 * the button or from the keyboard's search action clears busList, resets pageIndex to 1 and calls
 * requestBusLines. requestBusLines fetches one page on a background thread, then parses it on the
 * UI thread and appends the lines to busList. Pulling down repeats page 1. Pulling up asks for the
 * next page while busList holds fewer entries than totalCount. busList is the one store that the
 * adapter, item clicks and paging checks all read.
 */
package com.ralnozo.sjtvim.server;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.server.adapter.BusStationLineAdapter;
import com.ralnozo.sjtvim.server.model.TransitStep;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;
import com.ralnozo.sjtvim.widget.PullToRefreshLayoutSearch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchAroundBusActivity extends BaseActivity {

    private PullToRefreshLayoutSearch refreshLayout;
    private EditText searchInput;
    private TextView searchButton;
    private RelativeLayout emptyView;
    private ListView listView;
    private BusStationLineAdapter adapter;

    /**
     * One-based page sent by the next request. It is reset to 1 for new searches and pull-down,
     * and raised by one for each load-more.
     */
    private int pageIndex = 1;
    /**
     * Server "Total" from the latest parsed response. onLoadMore compares busList.size() against
     * it to decide whether another page exists.
     */
    private int totalCount;
    /**
     * Accumulates every page of the current search, and a tapped row's list position indexes into
     * it directly.
     */
    private List<TransitStep> busList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_search);

        // When CommonUtils reports a missing permission, coarse and fine location are requested.
        // Views are set up either way, so a search can run before the user answers.
        if (!CommonUtils.hasAllPermissions(this)) {
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            NetworkUtil.requestPermissions(this, permissions);
        }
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
        // Tapping the overlay hides the spinner, but a request already running keeps going and
        // still updates the list when it returns.
        loadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });

        searchInput = (EditText)findViewById(R.id.et_server_search);
        searchButton = (TextView)findViewById(R.id.tv_server_search);
        emptyView = (RelativeLayout) findViewById(R.id.rl_search_empty);
        listView = (ListView) findViewById(R.id.lv_pull_server_search);
        refreshLayout = (PullToRefreshLayoutSearch)findViewById(R.id.rl_pull_server_search);
        // Pull gestures go to PullRefreshListener, which reloads or pages busList.
        refreshLayout.setOnRefreshListener(new PullRefreshListener());
    }

    private void setupViews() {
        ApiClient.recordVisit("周边公交");
        // The result list stays hidden until a response yields at least one line.
        refreshLayout.setVisibility(View.GONE);
        adapter = new BusStationLineAdapter(this);
        listView.setAdapter(adapter);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the keyboard path, the button starts a search even when the input is
                // empty, which sends an empty busNum.
                showLoading();
                // Clearing before the request makes the new results replace the old ones instead
                // of being appended to them.
                busList.clear();
                pageIndex = 1;
                requestBusLines();
                KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one-to-one to busList, so position picks the line. allName joins the
                // line number and the full name, e.g. "5" and "A-B" give "5(A-B)".
                TransitStep busLine = busList.get(position);
                JSONObject busObj = new JSONObject();
                final String allName = busLine.getLineName()+"("+busLine.getDetail()+")";
                // A failed put is only logged, and the detail screen still opens with whatever
                // fields were added.
                try {
                    busObj.put("BusName", busLine.getLineName());
                    busObj.put("AllName", allName);
                    busObj.put("OnStop", busLine.getStationName());
                    busObj.put("OffStop", busLine.getToStation());
                } catch (Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(getApplicationContext(), BusLineDetail_Ys.class);
                intent.putExtra("searchInfo", busObj.toString());
                intent.putExtra("allName", allName);
                startActivity(intent);
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers a query. An empty trimmed input shows a prompt
                // and keeps the current results.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    //处理事件
                    String query = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(query)) {
                        showToastOnActivity("请输入查询内容");
                    } else {
                        showLoading();
                        busList.clear();
                        pageIndex = 1;
                        requestBusLines();
                        KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
                    }
                }
                // Returns false in every case, so the action is not reported as consumed and the
                // editor's default handling still runs.
                return false;
            }
        });
    }

    /**
     * Per instance, so showLoading and hideLoading act on the views of this activity.
     */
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

    /**
     * Fetches the page for the current pageIndex and appends it to busList. The query carries the
     * current longitude and latitude, the URL-encoded keyword and the fixed city code 2101. If
     * getRsaApi returns an empty response, nothing is posted, so the loading panel and the list
     * stay as they were.
     */
    private void requestBusLines() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The keyword is read on the worker thread when the request is built, not when the
                // search was started.
                final String keyWords = searchInput.getText().toString().trim();
                String findInfoUrl = "WoBus/NearBusLine?lng=" + longitude
                        + "&lat=" + latitude + "&pageIndex=" + pageIndex
                        + "&busNum=" + Uri.encode(keyWords) + "&cityCode=2101";
                final String response = UrlBuilder.getRsaApi(findInfoUrl);
                if (!TextUtils.isEmpty(response)) {
                    SearchAroundBusActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject resultObj = new JSONObject(response);
                                // Total is kept even when List is empty, so load-more compares
                                // against the count for the whole result set.
                                totalCount = resultObj.getInt("Total");
                                JSONArray lineArray = resultObj.getJSONArray("List");
                                if (lineArray.length() > 0) {
                                    for (int i = 0; i < lineArray.length(); i++) {
                                        JSONObject lineObj = lineArray.getJSONObject(i);
                                        TransitStep busStation = new TransitStep();
                                        String name = lineObj.getString("PBus_Name");
                                        // Splits the full name on "-". "A-B" gives from "A" and to
                                        // "B". A name without a dash gives from as the whole name
                                        // and an empty to.
                                        String[] nameArr = name.split("-");
                                        busStation.setLineId(lineObj.getString("PBus_ID"));
                                        busStation.setDetail(lineObj.getString("PBus_Name"));
                                        busStation.setToStation(nameArr.length > 1 ? nameArr[1] : "");
                                        busStation.setLastBusTime(lineObj.getString("PBus_EndTime"));
                                        busStation.setLineName(lineObj.getString("PBus_Num"));
                                        // Distance is scaled by 1000 and truncated to an int, e.g.
                                        // 1.25 becomes 1250.
                                        busStation.setDistance((int)(lineObj.getDouble("Distance") * 1000));
                                        busStation.setFromStation(nameArr[0]);
                                        busStation.setFirstBusTime(lineObj.getString("PBus_StartTime"));
                                        busStation.setStationName(lineObj.getString("BusSt_Name"));
                                        busStation.setLatitude(lineObj.getDouble("BusSt_Lat"));
                                        busStation.setLongitude(lineObj.getDouble("BusSt_Lng"));
                                        busStation.setStationId(lineObj.getString("BusSt_ID"));
                                        busStation.setStationIndex(lineObj.getInt("BusSt_Index"));
                                        busList.add(busStation);
                                    }
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            } finally {
                                // Posted again from the UI thread, so the list refresh runs as a
                                // separate message after this parse ends, including after a
                                // failure.
                                SearchAroundBusActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoading();
                                        // An empty busList shows the empty view and hides the
                                        // list; otherwise the list is shown and the empty view
                                        // hidden.
                                        if(busList.isEmpty()){
                                            emptyView.setVisibility(View.VISIBLE);
                                            refreshLayout.setVisibility(View.GONE);
                                        } else {
                                            emptyView.setVisibility(View.GONE);
                                            refreshLayout.setVisibility(View.VISIBLE);
                                        }
                                        adapter.setStations(busList);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Delays each pull gesture by one second. Each callback creates a Handler on the calling
     * thread, and that Handler handles a message sent 1000 ms later.
     */
    class PullRefreshListener implements PullToRefreshLayoutSearch.OnRefreshListener {

        @Override
        public void onRefresh(final PullToRefreshLayoutSearch pullToRefreshLayout) {
            // 下拉刷新操作
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Without a network, the refresh finishes with code 1 and busList is left
                    // untouched.
                    if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        pullToRefreshLayout.refreshFinish(1);
                        return;
                    }
                    busList.clear();
                    pageIndex = 1;
                    requestBusLines();
                    // refreshFinish(0) is called right after the request starts, not when its
                    // response arrives.
                    pullToRefreshLayout.refreshFinish(0);
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }

        @Override
        public void onLoadMore(PullToRefreshLayoutSearch pullToRefreshLayout) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                        pullToRefreshLayout.loadMoreFinish(1);
                        return;
                    }
                    // When busList already holds totalCount lines, no request is made and the load
                    // finishes with 100, e.g. Total 25 with 25 loaded.
                    if (busList.size() == totalCount) {
                        pullToRefreshLayout.loadMoreFinish(100);
                        return;
                    }
                    // With fewer lines than totalCount, the next page is requested, e.g. 10 of 25
                    // loaded moves pageIndex from 1 to 2. If busList exceeds totalCount, neither
                    // branch runs and loadMoreFinish is not called.
                    if (busList.size() < totalCount) {
                        pageIndex ++;
                        requestBusLines();
                        pullToRefreshLayout.loadMoreFinish(0);
                    }
                }
            }.sendEmptyMessageDelayed(0, 1000);
        }
    }
}

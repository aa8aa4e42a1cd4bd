/*
 * Lists bus lines near the current location page by page, with an optional search by line number,
 * and opens a line detail screen when a line is tapped. loadBusLines fetches one page on a
 * background thread and parses it into TransitStep items. It posts the paging values and items to
 * the UI thread, where updateAdapter refreshes the footer, the count text and the list. requestSeq
 * tags each request so that only the newest reply or error changes pageIndex, pageCount and
 * allItems. The scroll listener, the search actions and the reply handlers all read and write this
 * shared state.
 */
package com.ralnozo.sjtvim.bybus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.bybus.adapter.BusListAdapter;
import com.ralnozo.sjtvim.server.BusLineDetail_Ys;
import com.ralnozo.sjtvim.server.model.TransitStep;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusAround extends BaseActivity {

    //加载动画
    private SmileyLoadingView loadingView;
    /**
     * Per instance, so the show and hide helpers act on this activity's views.
     */
    private View loadingPanel;

    //公交一览展示列表
    private TextView countView;
    private ListView listView;
    private BusListAdapter adapter;

    private RelativeLayout emptyView;

    //页尾视图
    private LoadMoreFooter footerHolder;

    //搜索线路
    private EditText searchEdit;
    private TextView searchButton;

    //加载更多数据状态同步值
    private boolean isRequesting = false;
    /**
     * Goes up by one on every loadBusLines call, and a reply whose captured seq differs is
     * dropped. Example: starting a search while page 2 loads makes seq 3, so the page-2 reply
     * tagged 2 is ignored.
     */
    private int requestSeq = 0;

    /**
     * After the first successful reply this is the same list object as allItems. Clearing allItems
     * then empties it too, and item taps index into it.
     */
    private List<TransitStep> displayList = new ArrayList<>();
    private List<TransitStep> allItems = new ArrayList<TransitStep>();
    private List<TransitStep> cachedList = new ArrayList<>();

    /**
     * Set by the scroll listener and cleared in resetLoadState after every reply or failure.
     */
    boolean isLoadingMore = false; // 防止重复加载下一页

    //分页变量
    private int pageIndex = 1;
    private int totalCount = 0;
    /**
     * Starts at 10 so paging is allowed before the first reply replaces it with the server's
     * PageCount.
     */
    private int pageCount = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_around_layout);
        if (!CommonUtils.hasAllPermissions(this)) {
            NetworkUtil.requestPermissions(BusAround.this,
                    new String[]{
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.ACCESS_FINE_LOCATION});
        }
        initViews();
        // Loads only when both coordinates are non-zero. Otherwise the list stays empty until the
        // user searches.
        if(longitude != 0 && latitude != 0){
            loadBusLines();
        }
        ApiClient.recordVisit("周边公交");
    }

    //初始化
    private void initViews() {

        //回退按钮
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusAround.this.finish();
            }
        });
        findViewById(R.id.tv_around_bus_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusAround.this.finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title)).setText("周边公交");

        //加载动画
        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        loadingPanel = findViewById(R.id.pb_view);
        loadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });

        countView = (TextView) findViewById(R.id.bus_around_list_count);
        listView = (ListView) findViewById(R.id.bus_around_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    // A tap on the load-more footer gives a position past the end of the list. The
                    // exception this throws is caught below, and nothing opens.
                    TransitStep model = displayList.get(position);

                    JSONObject busInfo = new JSONObject();
                    // Line "12" with detail "A-B" gives "12(A-B)".
                    String LineName = model.getLineName() + "(" + model.getDetail() + ")";
                    try {
                        busInfo.put("BusName", model.getLineName());
                        busInfo.put("AllName", LineName);
                        busInfo.put("OnStop", model.getStationName());
                        busInfo.put("OffStop", model.getToStation());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(getApplicationContext(), BusLineDetail_Ys.class);
                    intent.putExtra("searchInfo", busInfo.toString());
                    intent.putExtra("allName", LineName);
                    BusAround.this.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //滚动到底部加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Fires only when scrolling stops with the last row, the footer included, on
                // screen.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if(pageIndex >= pageCount) {
                        return;
                    }
                    // 过滤多次触底
                    if(isLoadingMore){
                        return;
                    }
                    isLoadingMore = true;
                    // The page moves forward before the request is sent. If the request fails, the
                    // error handler moves it back.
                    pageIndex = pageIndex + 1;
                    loadBusLines();
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        //搜索功能
        searchEdit = (EditText) findViewById(R.id.et_server_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    showLoading();
                    // A search starts again at page 1. Clearing allItems also empties displayList,
                    // because they are the same list after the first load.
                    pageIndex = 1;
                    allItems.clear();
                    if (adapter != null) adapter.notifyDataSetChanged();
                    loadBusLines();
                    KeyboardUtils.hideKeyboard(getApplicationContext(), searchEdit);
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        searchButton = (TextView) findViewById(R.id.tv_server_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                pageIndex = 1;
                allItems.clear();
                if (adapter != null) adapter.notifyDataSetChanged();
                loadBusLines();
                KeyboardUtils.hideKeyboard(getApplicationContext(), searchEdit);
            }
        });

        emptyView = (RelativeLayout) findViewById(R.id.rl_search_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (adapter != null) adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadBusLines() {

        // Only the first page shows the full loading overlay; later pages rely on the list footer.
        if (pageIndex == 1)
            showLoading();
        // Both values are captured before the thread starts, so the callbacks compare against the
        // values from when the request was sent.
        final int seq = ++requestSeq;
        final int requestPage = pageIndex;
        // Runs off the UI thread; the reply's paging values and items are applied on the UI
        // thread, and only for the latest request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The search text is URL-encoded, and an empty field sends an empty busNum.
                    // pageIndex is read when the thread runs.
                    String json = UrlBuilder.getRsaApi("WoBus/NearBusLine" + "?lng=" + longitude + "&lat=" + latitude + "&pageIndex=" + pageIndex + "&busNum=" + Uri.encode(searchEdit.getText().toString()) + "&cityCode=" + AppConfig.getCityCode());
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject obj = new JSONObject(json);
                        // These reply values replace the local paging state on the UI thread. Any
                        // missing key throws and goes to the catch block.
                        final int total = obj.getInt("Total");
                        final int pages = obj.getInt("PageCount");
                        final int page = obj.getInt("PageIndex");
                        final List<TransitStep> items = new ArrayList<TransitStep>();
                        JSONArray arr = obj.getJSONArray("List");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json_data = arr.getJSONObject(i);
                            TransitStep step = new TransitStep();
                            // PBus_Name splits on "-" into start and end stops: "A-B" gives start
                            // "A" and end "B". A name without "-" leaves the end stop empty.
                            String[] s = json_data.getString("PBus_Name").split("-");

                            step.setLineId(json_data.getString("PBus_ID"));
                            step.setDetail(json_data.getString("PBus_Name"));
                            step.setToStation(s.length > 1 ? s[1] : "");
                            step.setLastBusTime(json_data.getString("PBus_EndTime"));
                            step.setLineName(json_data.getString("PBus_Num"));
                            // Distance is multiplied by 1000 and truncated, so 0.3456 becomes 345.
                            step.setDistance((int) (json_data.getDouble("Distance")*1000));
                            step.setFromStation(s[0]);
                            step.setFirstBusTime(json_data.getString("PBus_StartTime"));
                            step.setStationName(json_data.getString("BusSt_Name"));
                            step.setLatitude(json_data.getDouble("BusSt_Lat"));
                            step.setLongitude(json_data.getDouble("BusSt_Lng"));
                            step.setStationId(json_data.getString("BusSt_ID"));
                            step.setStationIndex(json_data.getInt("BusSt_Index"));
                            items.add(step);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops a reply that a newer request has overtaken.
                                if (seq != requestSeq) return;
                                totalCount = total;
                                pageCount = pages;
                                pageIndex = page;
                                // Page 1 replaces the list and later pages are appended to it.
                                if (page == 1) allItems.clear();
                                allItems.addAll(items);
                                displayList = allItems;
                                updateAdapter();
                            }
                        });
                    } else {
                        // An empty reply is a failed request (HttpHelper returns "" on any error).
                        throw new java.io.IOException("no reply");
                    }
                    // Runs whether or not the reply was the latest, clearing isLoadingMore and
                    // hiding the loading panel.
                    resetLoadState();
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (seq != requestSeq) return;
                            // Undoes the page step taken by the scroll listener. If page 3 fails,
                            // pageIndex goes back to 2, so the next time the bottom is reached
                            // page 3 is tried again.
                            if (requestPage > 1) pageIndex = requestPage - 1;
                            Toast.makeText(BusAround.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                    resetLoadState();
                    e.printStackTrace();
                } finally {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after every reply or failure, stale ones included, and reads
                            // allItems as it is at that moment.
                            if (allItems.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 重置加载状态
     */
    private void resetLoadState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isRequesting = false;
                isLoadingMore = false;
                hideLoading();
            }
        });
    }

    public void showLoading() {
        loadingPanel.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    public void hideLoading() {
        loadingPanel.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * 更新公交一览列表
     */
    private void updateAdapter() {
        // Called from the UI thread here, so runOnUiThread runs the body straight away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //footer的初始化和显示
                    if (footerHolder == null) {
                        footerHolder = new LoadMoreFooter(BusAround.this);
                    }
                    // The footer is always removed first, so it is attached at most once. On page
                    // 3 of 3 it stays removed.
                    if (pageIndex >= pageCount) {
                        listView.removeFooterView(footerHolder.loadMoreView);
                    } else {
                        listView.removeFooterView(footerHolder.loadMoreView);
                        listView.addFooterView(footerHolder.loadMoreView);
                    }
                    if(totalCount > 0){
                        countView.setText("符合搜索条件的共计" + totalCount + "条数据");
                    }else {
                        countView.setText("符合搜索条件的共计" + 0 + "条数据");
                    }

                    // Page 1 gets a new adapter over displayList. Later pages only call notify,
                    // since the existing adapter holds the same list.
                    if(pageIndex == 1) {
                        adapter = new BusListAdapter(BusAround.this, displayList, BusAround.this);
                        listView.setAdapter(adapter);
                    } else if (adapter == null) {
                        adapter = new BusListAdapter(BusAround.this, displayList, BusAround.this);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}

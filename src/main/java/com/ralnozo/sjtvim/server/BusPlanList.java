/*
 * Shows public-transit route plans between a start place and an end place, and lets the user
 * change either place and the ranking tactic. The two places are suggestion entries that come in
 * from RouteCache and can be retyped with live keyword suggestions. When a box's text no longer
 * equals its entry's key, the user confirms the place through BusSelectStartPlace.
 * requestRoutePlan builds a mass-transit search from both entries' coordinates and the current
 * tactic, and the asynchronous result replaces routeLines and refreshes the list. Tapping a route
 * shares routeLines through RouteCache with BusPlanListDetail, and onPause writes the current
 * places back to RouteCache.
 */
package com.ralnozo.sjtvim.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.server.adapter.BusPlanAdapter;
import com.ralnozo.sjtvim.server.model.RouteCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共交通路线列表
 */
public class BusPlanList extends BaseActivity {

    private RelativeLayout loadingLayout;//加载中
    private ListView routeListView;//公共交通路线列表
    private BusPlanAdapter routeAdapter;//列表适配器
    /**
     * Starts empty so refreshRouteList can bind the adapter during onCreate before any search
     * answers; each successful search replaces the whole list.
     */
    private List<MassTransitRouteLine> routeLines = new ArrayList<>();//公共交通路线

    private RoutePlanSearch routePlanSearch = null;   // 搜索模块
    private SuggestionSearch suggestionSearch = null;

    private AutoCompleteTextView startText;//起点输入框
    private AutoCompleteTextView endText;//终点输入框
    /**
     * requestRoutePlan searches only when the trimmed start text equals this entry's key; the
     * entry's pt supplies the start coordinates.
     */
    private SuggestionResult.SuggestionInfo startSuggestion;//起点输入词
    private SuggestionResult.SuggestionInfo endSuggestion;//终点输入词
    private ArrayAdapter<String> startAdapter;
    private ArrayAdapter<String> endAdapter;

    private LinearLayout searchTypeLayout;
    private ImageView timeImage;//按时间最短
    private ImageView transferImage;//按换乘最少
    private ImageView walkImage;//按步行最少
    private ImageView nosubwayImage;//不坐地铁
    private TextView searchTypeText;//查询条件
    private TextView timeText;
    private TextView transferText;
    private TextView walkText;
    private TextView nosubwayText;

    /**
     * Sent with every search; starts at least-time and is changed only by the four type labels.
     */
    private MassTransitRoutePlanOption.TacticsIncity tacticsIncity = MassTransitRoutePlanOption.TacticsIncity.ETRANS_LEAST_TIME;
    /**
     * Tells onActivityResult which box a BusSelectStartPlace result belongs to; as final ints with
     * constant initializers they can serve as switch labels.
     */
    private final int startRequestCode = 1;
    private final int endRequestCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_plan_list_activity);
        // All setup shares one try, so any exception here finishes the activity instead of leaving
        // a half-built screen.
        try {
            // 初始化搜索模块，注册提醒搜索结果监听者
            suggestionSearch = SuggestionSearch.newInstance();
            suggestionSearch.setOnGetSuggestionResultListener(suggestionListener);

            findViewById(R.id.iv_left_bus_plan_list).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            loadingLayout=(RelativeLayout)findViewById(R.id.RelativeLayoutJiazai);
            // Tapping the loading overlay hides it, so the user can dismiss it while a search is
            // still pending.
            loadingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                }
            });
            // Order matters: initRouteSearch loads the cached entries that initInputViews reads,
            // initInputViews finds routeListView before refreshRouteList sets its adapter, and
            // requestRoutePlan needs the boxes, overlay and search module in place.
            initRouteSearch();
            initTypeViews();
            initInputViews();
            refreshRouteList();
            requestRoutePlan();
        } catch (Exception e) {
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Clears all four check marks and closes the panel; each label handler then shows only its own
     * mark, so after a pick just the chosen tactic is marked.
     */
    private void hideTypeIcons() {
        try {
            timeImage.setVisibility(View.GONE);
            transferImage.setVisibility(View.GONE);
            walkImage.setVisibility(View.GONE);
            nosubwayImage.setVisibility(View.GONE);
            searchTypeLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTypeViews() {
        searchTypeLayout = (LinearLayout) findViewById(R.id.bus_plan_search_type);
        // The panel starts hidden, is toggled by onShowType and closes when tapped itself.
        searchTypeLayout.setVisibility(View.GONE);
        searchTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchTypeLayout.setVisibility(View.GONE);
            }
        });
        timeImage = (ImageView) findViewById(R.id.bus_plan_type_time_image);
        transferImage = (ImageView) findViewById(R.id.bus_plan_type_transfer_image);
        walkImage = (ImageView) findViewById(R.id.bus_plan_type_walk_image);
        nosubwayImage = (ImageView) findViewById(R.id.bus_plan_type_nosubway_image);
        searchTypeText = (TextView) findViewById(R.id.bus_plan_search_type_text);
        timeText = (TextView) findViewById(R.id.bus_plan_type_time);
        transferText = (TextView) findViewById(R.id.bus_plan_type_transfer);
        walkText = (TextView) findViewById(R.id.bus_plan_type_walk);
        nosubwayText = (TextView) findViewById(R.id.bus_plan_type_nosubway);
        // Each of the four labels follows the same steps: reset the marks, show its own mark, set
        // the tactic and search again so the list follows the new ranking.
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTypeIcons();
                timeImage.setVisibility(View.VISIBLE);
                tacticsIncity = MassTransitRoutePlanOption.TacticsIncity.ETRANS_LEAST_TIME;
                requestRoutePlan();
            }
        });
        transferText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTypeIcons();
                transferImage.setVisibility(View.VISIBLE);
                tacticsIncity = MassTransitRoutePlanOption.TacticsIncity.ETRANS_LEAST_TRANSFER;
                requestRoutePlan();
            }
        });
        walkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTypeIcons();
                walkImage.setVisibility(View.VISIBLE);
                tacticsIncity = MassTransitRoutePlanOption.TacticsIncity.ETRANS_LEAST_WALK;
                requestRoutePlan();
            }
        });
        nosubwayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTypeIcons();
                nosubwayImage.setVisibility(View.VISIBLE);
                tacticsIncity = MassTransitRoutePlanOption.TacticsIncity.ETRANS_NO_SUBWAY;
                requestRoutePlan();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a setup that failed before the modules were created.
        if (routePlanSearch != null) {
            routePlanSearch.destroy();
        }
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        super.onDestroy();
    }
    //联想词监听
    private OnGetSuggestionResultListener suggestionListener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // searchTarget, set by whichever box last requested suggestions, decides which box's
            // lists are rebuilt; while it is still 0, replies change nothing.
            if (res == null || res.getAllSuggestions() == null) {
                return;
            }
            if(searchTarget==startSearchType){
                startPlaceNames = new ArrayList<>();
                startSuggestions = new ArrayList<>();
                // Only entries with a non-empty key and a coordinate are kept, and both lists are
                // appended together so an index in startPlaceNames points at the same place in
                // startSuggestions. Example: three returned entries where the second lacks pt give
                // two items in each list, at indexes 0 and 1.
                for (int i = 0 ;i<res.getAllSuggestions().size();i++) {
                    SuggestionResult.SuggestionInfo suggestionInfo = res.getAllSuggestions().get(i);
                    if (suggestionInfo != null && !TextUtils.isEmpty(suggestionInfo.key) && suggestionInfo.pt != null) {
                        startSuggestions.add(suggestionInfo);
                        startPlaceNames.add(suggestionInfo.key);
                    }
                }
                // A new adapter is built on each reply because both lists are replaced, not
                // updated in place.
                startAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.bus_go_where_layout_item, R.id.items, startPlaceNames);
                startText.setAdapter(startAdapter);
                startAdapter.notifyDataSetChanged();
            }else if(searchTarget==endSearchType){
                // Same filtering and index pairing as the start branch, for the end box.
                endPlaceNames = new ArrayList<>();
                endSuggestions = new ArrayList<>();
                for (int i = 0 ;i<res.getAllSuggestions().size();i++) {
                    SuggestionResult.SuggestionInfo suggestionInfo = res.getAllSuggestions().get(i);
                    if (suggestionInfo != null && !TextUtils.isEmpty(suggestionInfo.key) && suggestionInfo.pt != null) {
                        endSuggestions.add(suggestionInfo);
                        endPlaceNames.add(suggestionInfo.key);
                    }
                }
                endAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.bus_go_where_layout_item, R.id.items, endPlaceNames);
                endText.setAdapter(endAdapter);
                endAdapter.notifyDataSetChanged();
            }
        }
    };
    private void initInputViews() {
        //起点，终点输入框
        startText = (AutoCompleteTextView) findViewById(R.id.bus_plan_start_text);
        // The cached keys are set before the watchers are attached, so filling the boxes sends no
        // suggestion request. If RouteCache held no entry, this throws and onCreate's catch
        // finishes the activity.
        startText.setText(startSuggestion.key);
        endText = (AutoCompleteTextView) findViewById(R.id.bus_plan_end_text);
        endText.setText(endSuggestion.key);
        startText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every keystroke requests suggestions, limited to the fixed city, and marks the
                // start box as the target of the reply.
                searchTarget = startSearchType;//起点输入
                String key = charSequence.toString();
                //联想词搜索查询
                suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                        .keyword(key)
                        .city("沈阳")
                        .citylimit(true)
                );
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //起点输入框单击出现词库
        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a box that already has text requests suggestions again, so the dropdown
                // can reappear without typing.
                String key = startText.getText().toString();
                if(!TextUtils.isEmpty(key)) {
                    searchTarget = startSearchType;
                    //联想词搜索查询
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .keyword(key)
                            .city("沈阳")
                            .citylimit(true)
                    );
                }
            }
        });

        startText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The picked name is looked up in startPlaceNames, whose indexes match
                    // startSuggestions; if the lookup throws, the previous startSuggestion
                    // stays in place.
                    startSuggestion = startSuggestions.get(startPlaceNames.indexOf(parent.getItemAtPosition(position)));
                } catch (Exception e) {
                    e.getMessage();
                }
                // AutoCompleteTextView has already replaced the text with the picked name, so
                // requestRoutePlan finds it equal to the new entry's key and searches without
                // opening the picker.
                startText.clearFocus();
                //单击时关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(startText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                requestRoutePlan();
            }
        });

        endText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Mirrors the start watcher, so replies rebuild the end box's lists.
                searchTarget = endSearchType;//终点输入
                String key = charSequence.toString();
                //联想词搜索查询
                suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                        .keyword(key)
                        .city("沈阳")
                        .citylimit(true)
                );
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //终点输入框单击出现词库
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = endText.getText().toString();
                if(!TextUtils.isEmpty(key)) {
                    searchTarget = endSearchType;
                    //联想词搜索查询
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption()
                            .keyword(key)
                            .city("沈阳")
                            .citylimit(true)
                    );
                }
            }
        });

        endText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Same name-to-entry lookup as the start box; on failure endSuggestion keeps
                    // its earlier value.
                    endSuggestion = endSuggestions.get(endPlaceNames.indexOf(adapterView.getItemAtPosition(position)));
                } catch (Exception e) {
                    e.getMessage();
                }
                endText.clearFocus();
                //单击时关闭软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(endText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                requestRoutePlan();
            }
        });
        // The list view is found here because refreshRouteList, called right after this method,
        // needs it.
        routeListView = (ListView) findViewById(R.id.bus_plan_list);
        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //存储来自列表数据
                    RouteCache.transitRoutes = routeLines;
                    Intent intent = new Intent(BusPlanList.this, BusPlanListDetail.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result changes anything; after a cancel the text still differs from the old
        // entry's key, so the next requestRoutePlan opens the picker again.
        if (resultCode == RESULT_OK) {
            try {
                switch (requestCode) {
                    case startRequestCode:
                        // The picker returns its choice through RouteCache.viaSuggestion, not the
                        // intent; setting the text to its key makes box and entry match so the
                        // search can go ahead. The setText also triggers the watcher, which
                        // requests suggestions.
                        startSuggestion = RouteCache.viaSuggestion;
                        startText.setText(startSuggestion.key);
                        startText.clearFocus();
                        requestRoutePlan();
                        break;
                    case endRequestCode:
                        endSuggestion = RouteCache.viaSuggestion;
                        endText.setText(endSuggestion.key);
                        endText.clearFocus();
                        requestRoutePlan();
                        break;
                }
                // Cleared after either case so a later result cannot pick up a stale choice.
                RouteCache.viaSuggestion=null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the start box, then the end box. A non-empty name that differs from its entry's key
     * opens BusSelectStartPlace and returns, so one call opens at most one picker, and
     * onActivityResult calls back here once a choice returns. Example: start matches, end reads
     * "B" but endSuggestion.key is "Bx", so the end picker opens with key "B".
     */
    private void requestRoutePlan() {


        String startName = startText.getText().toString().trim();
        if (TextUtils.isEmpty(startName)) {
            Toast.makeText(this, "请输入起点信息!", Toast.LENGTH_SHORT).show();
        } else {
            // The trimmed text is compared with the key, so surrounding spaces alone do not reopen
            // the picker.
            if(startSuggestion==null||!startName.equals(startSuggestion.key)){
                Intent intent = new Intent(this, BusSelectStartPlace.class);
                intent.putExtra("isStart", true);
                intent.putExtra("key", startName);
                startActivityForResult(intent, startRequestCode);
                return;
            }
        }
        String endName = endText.getText().toString().trim();
        if (TextUtils.isEmpty(endName)) {
            // An empty name only shows a toast; the check below then stops before any search.
            Toast.makeText(this, "请输入终点信息!", Toast.LENGTH_SHORT).show();
        } else {
            if(endSuggestion==null||!endName.equals(endSuggestion.key)){
                Intent intent = new Intent(this, BusSelectStartPlace.class);
                intent.putExtra("isEnd", true);
                intent.putExtra("key", endName);
                startActivityForResult(intent, endRequestCode);
                return;
            }
        }
            // Passing this check means both names are non-empty and both match their entries,
            // whose pt values are then used.
            if (TextUtils.isEmpty(startName) || TextUtils.isEmpty(endName)) {
                return;
            }
            // The overlay stays until onGetMassTransitRouteResult hides it, or until the catch
            // below hides it if building the request throws.
            loadingLayout.setVisibility(View.VISIBLE);
            try {
                // The search is made from the entries' coordinates, not from the typed names.
                PlanNode stNode = PlanNode.withLocation(startSuggestion.pt);
                PlanNode enNode = PlanNode.withLocation(endSuggestion.pt);
                MassTransitRoutePlanOption op = new MassTransitRoutePlanOption();
                op.from(stNode);
                op.to(enNode);
                op.tacticsIncity(tacticsIncity);
                //发起请求
                routePlanSearch.masstransitSearch(op);
            } catch (Exception e) {
                e.printStackTrace();
                loadingLayout.setVisibility(View.INVISIBLE);
            }
    }

    private OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetMassTransitRouteResult(final MassTransitRouteResult result) {
            // The overlay is hidden first, whatever the outcome.
            loadingLayout.setVisibility(View.GONE);
            // Any failure shows the toast. A null result or an ambiguous address stops here, and
            // other errors also leave the list unchanged because only NO_ERROR reaches the update.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                Toast.makeText(BusPlanList.this, "未找到结果", Toast.LENGTH_SHORT).show();
            }
            if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // The list is replaced and redrawn inside runOnUiThread, so the adapter is always
                // updated on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            routeLines = result.getRouteLines();
                            refreshRouteList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }

        // Only masstransitSearch is issued, so the other route-type callbacks have nothing to do.
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

        }
    };

    //搜索类型
    private final int startSearchType=1;//起点搜索
    private final int endSearchType=2;//终点搜索
    /**
     * 0 matches neither search type, so suggestion replies that arrive before any box has asked
     * are ignored.
     */
    private int searchTarget=0;//搜索目标

    /**
     * Null until the first reply for the start box; it is replaced together with startSuggestions
     * on every such reply.
     */
    public List<String> startPlaceNames;
    private List<SuggestionResult.SuggestionInfo> startSuggestions=new ArrayList<SuggestionResult.SuggestionInfo>();

    //终点
    public List<String> endPlaceNames;
    private List<SuggestionResult.SuggestionInfo> endSuggestions=new ArrayList<SuggestionResult.SuggestionInfo>();

    /**
     * Uses the View-parameter signature that layout onClick attributes call; shows the type panel
     * if hidden, hides it otherwise.
     */
    public void onShowType(View view) {
        try {
            if (searchTypeLayout.getVisibility() == View.VISIBLE) {
                searchTypeLayout.setVisibility(View.GONE);
            } else {
                searchTypeLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the two entries and gives each box its new entry's key, so requestRoutePlan finds both
     * boxes matching and searches straight away.
     */
    public void onZhuanhuan(View view) {
        SuggestionResult.SuggestionInfo tmp=new SuggestionResult.SuggestionInfo();
        tmp=startSuggestion;
        startSuggestion=endSuggestion;
        endSuggestion=tmp;
        // Each setText triggers that box's watcher; the end box is set last, so searchTarget ends
        // on the end box.
        startText.setText(startSuggestion.key);
        endText.setText(endSuggestion.key);
        startText.clearFocus();
        endText.clearFocus();
        requestRoutePlan();
    }

    private void initRouteSearch() {
        //初始化路线搜索模块，注册事件监听
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(routePlanListener);
        // The cached entries are loaded here, before initInputViews reads their keys.
        startSuggestion = RouteCache.startSuggestion;
        endSuggestion = RouteCache.endSuggestion;
    }

    /**
     * The adapter is created on the first call; later calls only hand it the current routeLines
     * and notify the list.
     */
    private void refreshRouteList() {
        if (routeAdapter == null) {
            routeAdapter = new BusPlanAdapter(this);
            routeAdapter.setRoutes(routeLines);
            routeListView.setAdapter(routeAdapter);
        } else {
            routeAdapter.setRoutes(routeLines);
            routeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        try {
            // Writes the current entries back so that later readers of RouteCache see the places
            // chosen here.
            RouteCache.startSuggestion = startSuggestion;
            RouteCache.endSuggestion = endSuggestion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }


}

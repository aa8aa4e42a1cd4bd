/*
 * Lets the user search metro lines by keyword and open the detail for one line. searchSubway sends
 * the search box text to Passenger/SubwayViewOrg on a worker thread, then on the UI thread refills
 * subwayList from SubwayList and shows TotalMsg in countView. Tapping a row calls
 * openSubwayDetail, which fetches Passenger/SubwayDetailOrg for that row's ID and starts
 * BusLineDetailSubway with a JSON searchInfo string and plType 6. The loading overlay lives in
 * static fields shared by every instance and is usually hidden once the UI-thread part of a
 * request finishes.
 */
package com.ralnozo.sjtvim.bybus;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.UrlBuilder;
import com.ralnozo.sjtvim.bybus.adapter.CompanyListAdapter;
import com.ralnozo.sjtvim.bybus.bean.SubwayBaseInfo;
import com.ralnozo.sjtvim.server.BusLineDetailSubway;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubwaySelect extends BaseActivity {
    private ListView listView;
    private SearchView searchView;
    private CompanyListAdapter adapter;
    private TextView countView;
    /**
     * Rows shown in the list. The list is given to CompanyListAdapter once, and later searches
     * clear and refill it in place, then call only notifyDataSetChanged.
     */
    private List<SubwayBaseInfo> subwayList = new ArrayList<>();
    /**
     * TotalMsg text from the last parsed search response, shown in countView by updateList.
     */
    private String totalMsg = "";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        setContentView(R.layout.subway_layout);
        // Location permissions are requested when CommonUtils.hasAllPermissions is false; the
        // search below starts without waiting for the user's answer.
        if (!CommonUtils.hasAllPermissions(this))
            NetworkUtil.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            });
        initViews();
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTxt = findViewById(R.id.tv_title);
        titleTxt.setText("地铁");
        // The static loading views must be set before searchSubway below, which is the first call
        // to show the overlay.
        loadingView = findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        loadingContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });
        // Runs an initial search with whatever the search box holds at start, so the list is
        // filled when the screen opens.
        searchSubway();
    }

    /**
     * Static, so they hold the views of the most recently created instance until it is destroyed;
     * onCreate must set them before showLoading or hideLoading runs.
     */
    private static SmileyLoadingView loadingView;
    private static View loadingContainer;

    public static void showLoading() {
        // Does nothing once onDestroy has cleared the statics, for example when a request finishes
        // after the screen has closed.
        if (loadingContainer == null || loadingView == null) {
            return;
        }
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    public static void hideLoading() {
        if (loadingContainer == null || loadingView == null) {
            return;
        }
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }

    @Override
    protected void onDestroy() {
        // Clears the statics only if they still point at this instance's overlay; if a newer
        // SubwaySelect has replaced them, its views are kept.
        if (loadingContainer != null && findViewById(R.id.pb_view) == loadingContainer) {
            loadingView.stop();
            loadingView = null;
            loadingContainer = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        countView = findViewById(R.id.subway_list_count);
        listView = findViewById(R.id.subway_list);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {
                    // The overlay shown here is hidden by openSubwayDetail after its response has
                    // been handled on the UI thread.
                    showLoading();

                    // position indexes subwayList directly, which matches the adapter built over
                    // that list.
                    SubwayBaseInfo subwayBaseInfo = subwayList.get(position);
                    openSubwayDetail(subwayBaseInfo.getId(), subwayBaseInfo.getName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchView = findViewById(R.id.subway_Relativelayout1);
        searchView.hideTypeImage();
        searchView.setHint("请输入地铁路线");
        // The confirm button and the Enter key, through dispatchKeyEvent, both run searchSubway.
        searchView.setSearchConfirmClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchSubway();
            }
        });
    }

    private void searchSubway() {

        showLoading();

        // The keyword is read on the UI thread before the worker starts and is appended directly
        // to the query string.
        final String keyword = searchView.getContentString();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final String response = UrlBuilder.getServerApi("Passenger/SubwayViewOrg?text="
                            + keyword);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                // An empty response leaves the previous list on screen; the
                                // finally block still hides the overlay.
                                if (!TextUtils.isEmpty(response)) {
                                    // The list is cleared before parsing, so a JSONException
                                    // partway through leaves only the rows parsed so far, and the
                                    // adapter is not notified.
                                    subwayList.clear();
                                    JSONObject json = new JSONObject(response);
                                    totalMsg = json.getString("TotalMsg");
                                    JSONArray subwayInfoJsonArray = json
                                            .getJSONArray("SubwayList");
                                    for (int i = 0; i < subwayInfoJsonArray.length(); i++) {
                                        JSONObject subwayInfo = subwayInfoJsonArray
                                                .getJSONObject(i);
                                        SubwayBaseInfo baseInfo = new SubwayBaseInfo();
                                        // S_Num is stored as the short name and S_Name as the full
                                        // name; openSubwayDetail joins them the same way.
                                        baseInfo.setAllName(subwayInfo.getString("S_Name"));
                                        baseInfo.setEndTime(subwayInfo.getString("S_EndTime"));
                                        baseInfo.setId(subwayInfo.getString("S_ID"));
                                        baseInfo.setName(subwayInfo.getString("S_Num"));
                                        baseInfo.setStartTime(subwayInfo.getString("S_StartTime"));
                                        subwayList.add(baseInfo);
                                    }

                                    // updateList posts another runnable even though this code
                                    // already runs on the UI thread, so the adapter update runs
                                    // after this block's finally has hidden the overlay.
                                    updateList();
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            } finally {
                                hideLoading();
                            }
                        }
                    });
                } catch (Exception e1) {

                    e1.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Creates the adapter on the first successful search and after that only notifies it, because
     * subwayList is refilled in place; it then hides the keyboard of the search box.
     */
    private void updateList() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    countView.setText(totalMsg);
                    if (adapter == null) {
                        adapter = new CompanyListAdapter(SubwaySelect.this, subwayList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    KeyboardUtils.hideKeyboard(SubwaySelect.this,
                            searchView.getAutoCompleteTextView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts through runOnUiThread so that it can be called from the worker thread, as
     * openSubwayDetail's catch block does.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(SubwaySelect.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches one line by id on a worker thread and opens BusLineDetailSubway from the UI thread;
     * num is not used in the request.
     */
    public void openSubwayDetail(final String id, final String num) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final String response = UrlBuilder
                            .getServerApi("Passenger/SubwayDetailOrg?ID=" + id);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                if (!TextUtils.isEmpty(response)) {
                                    JSONObject json = new JSONObject(response);
                                    JSONObject subwayInfo = json.getJSONObject("SubwayDetail");
                                    SubwayBaseInfo baseInfo = new SubwayBaseInfo();
                                    baseInfo.setAllName(subwayInfo.getString("S_Name"));
                                    baseInfo.setEndTime(subwayInfo.getString("S_EndTime"));
                                    baseInfo.setId(subwayInfo.getString("S_ID"));
                                    baseInfo.setName(subwayInfo.getString("S_Num"));
                                    baseInfo.setStartTime(subwayInfo.getString("S_StartTime"));

                                    JSONObject searchInfo = new JSONObject();
                                    // For an S_Num of "2" and an S_Name of "A-B", allName is
                                    // "2(A-B)", and this value goes into both searchInfo and the
                                    // allName extra.
                                    String allName = baseInfo.getName() + "(" + baseInfo.getAllName()
                                            + ")";
                                    try {
                                        searchInfo.put("BusName", baseInfo.getName());
                                        searchInfo.put("AllName", allName);
                                        // OnStop and OffStop are sent as empty strings.
                                        searchInfo.put("OnStop", "");
                                        searchInfo.put("OffStop", "");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    Intent intent = new Intent(SubwaySelect.this,
                                            BusLineDetailSubway.class);
                                    intent.putExtra("searchInfo", searchInfo.toString());

                                    intent.putExtra("allName", allName);
                                    intent.putExtra("plType", 6);
                                    intent.putExtra("companyName", "");
                                    startActivity(intent);

                                } else {
                                    // An empty response shows a network error toast instead of
                                    // opening the detail screen.
                                    showToast("网络错误");
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            } finally {
                                hideLoading();
                            }
                        }
                    });
                } catch (Exception e1) {

                    // A request that throws shows the same error toast from the worker thread
                    // through showToast.
                    showToast("网络错误");
                    e1.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every Enter key event is consumed for the whole activity, so no view receives it; the
        // search runs once, on key-down, and not again on key-up.
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                searchSubway();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

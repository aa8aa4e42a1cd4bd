/*
 * Shows the activity square as a single-column list filled once from the Activity/ActivityList
 * endpoint. onCreate binds views, creates the adapter over an empty list, attaches the back
 * handler and then starts the request on a new thread. The parsed result is appended to the
 * adapter on the UI thread. Neither pull-to-refresh nor load-more requests data again.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.LiveBean;
import com.ralnozo.sjtvim.sjtv.bean.MoreActivityBeann;
import com.ralnozo.sjtvim.sjtv.information.adapter.ActivityListAdapter;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 活动广场
 */

public class MoreActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton rightButton;
    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;
    private List<LiveBean> liveList;
    private ActivityListAdapter adapter;
    /**
     * Written by the request thread and read in the UI-thread runnable that the same thread posts
     * afterwards.
     */
    private MoreActivityBeann activityData;
    private List<MoreActivityBeann.DataBean> activityList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_activity);
        initViews();
        initData();
        onClick();
        loadActivities();
    }

    private void initViews() {
        backButton = (ImageButton) this.findViewById(R.id.imgbtn_left);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        rightButton = (ImageButton) this.findViewById(R.id.imgbtn_right);
        tipView = (TipView) this.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) this.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) this.findViewById(R.id.fl_content);
        recyclerView = (PowerfulRecyclerView) this.findViewById(R.id.rv_list);

        // This activity is the refresh delegate, so the two onBGARefreshLayout callbacks below
        // receive the pull and load-more events for the list.
        refreshLayout.setDelegate(this);
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(this, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);
    }


    private void initData() {
        titleView.setText("活动广场");
        rightButton.setVisibility(View.INVISIBLE);
        // A span count of 1 makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        liveList = new ArrayList<LiveBean>();
        for (int i = 0; i < 12; i++) {
            LiveBean live = new LiveBean();
            liveList.add(live);
        }
        activityList = new ArrayList<MoreActivityBeann.DataBean>();
        // The adapter starts over an empty list; rows arrive only through appendItems once the
        // request finishes.
        adapter = new ActivityListAdapter(this, activityList);

        recyclerView.setAdapter(adapter);
    }

    private void onClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout layout) {
        // A pull shows the tip view and ends the refreshing state at once. No new request is made,
        // so the list keeps what the first load appended.
        tipView.show();
        if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            refreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout) {

        // Returns false and loads nothing, so the list holds only what the single request in
        // onCreate appended.
        return false;
    }

    private void loadActivities() {
        // The request carries no parameters.
        final List<NameValuePair> keys = new ArrayList<>();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String url = "Activity/ActivityList";
                    // The network call runs on the new thread, not the UI thread, and the parsed
                    // bean is stored in activityData.
                    String result = ApiClient.postApi(url, keys);
                    activityData = GsonUtil.fromJson(result, MoreActivityBeann.class);
                    MoreActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null bean or null data list leaves the list empty.
                            if (activityData != null && activityData.getData() != null) {
                                adapter.appendItems(activityData.getData());
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

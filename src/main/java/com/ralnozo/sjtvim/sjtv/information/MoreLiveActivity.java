/*
 * Shows a paged two-column list of live rooms loaded from /LiveBroadcast/LiveRooms, ten at a time.
 * liveEntities is shared by the adapter, the refresh and load-more callbacks and the request
 * callback. Its slot 0 holds a placeholder, so loaded rooms count as size minus one. A refresh
 * resets to page 1 and reloads, load-more asks for the next page while the server total exceeds
 * the loaded count, and each response appends rows and rebinds the adapter.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.SchChannelResultActivity;
import com.ralnozo.sjtvim.sjtv.channel.adapter.LiveListAdapter;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @describe 更多直播
 */

public class MoreLiveActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton rightButton;
    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;
    private LiveListAdapter liveAdapter;
    private List<LiveEntity> liveEntities = new ArrayList<>();
    /**
     * Page sent by the next loadLives call. It starts at 1, is reset to 1 on refresh and is raised
     * before each load-more.
     */
    private int pageIndex = 1;
    /**
     * Room total from the latest successful response. It stays 0 until then, which keeps load-more
     * from requesting a page.
     */
    private int totalCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_live);
        initViews();
        initData();
        onClick();
        try {
            loadLives();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        backButton = (ImageButton) this.findViewById(R.id.imgbtn_left);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        rightButton = (ImageButton) this.findViewById(R.id.imgbtn_right);
        tipView = (TipView) this.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) this.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) this.findViewById(R.id.fl_content);
        recyclerView = (PowerfulRecyclerView) this.findViewById(R.id.rv_list);

        refreshLayout.setDelegate(this);
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);
    }


    private void initData() {
        titleView.setText("更多直播");
        rightButton.setVisibility(View.INVISIBLE);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        liveEntities = new ArrayList<>();
        // Position 0 is the adapter's banner row, so the list starts with a placeholder as after a refresh.
        liveEntities.add(new LiveEntity());
        liveAdapter = new LiveListAdapter(this);
        liveAdapter.setLiveList(liveEntities);
        recyclerView.setAdapter(liveAdapter);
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
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Acts only while the layout is refreshing. With a network, page 1 is reloaded into a list
        // reset to just the placeholder; without one, only the tip view is shown. The refreshing
        // state ends right away, before the request answers.
        if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            if (NetworkUtil.isNetworkAvailable(MoreLiveActivity.this)) {
                try {
                    pageIndex = 1;
                    liveEntities.clear();
                    liveEntities.add(new LiveEntity());
                    loadLives();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tipView.show();
            }
            refreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Loaded rooms equal size minus the placeholder. For example, a total of 25 with 20 rooms
        // loaded gives size 21, and 25 > 20, so page 3 is requested.
        if (totalCount > liveEntities.size() - 1) {
            try {
                pageIndex++;
                loadLives();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Throws if DesCipher fails; each caller catches the exception and prints it.
     */
    private void loadLives() throws Exception {
        // Both the page index and the page size of 10 are encrypted before being sent.
        String mPageIndex = DesCipher.encrypt(pageIndex + "");
        String mPageSize = DesCipher.encrypt("10");
        List<NameValuePair> keys = new ArrayList<NameValuePair>();
        keys.add(new NameValuePair("pagesIndex", mPageIndex));
        keys.add(new NameValuePair("pageSize", mPageSize));
        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {

                // An empty result skips everything, including hideLoading and the adapter refresh.
                if (!TextUtils.isEmpty(result)) {
                    // Records the list length so that a failure part-way through parsing can
                    // remove exactly the rows this response added.
                    int startSize = liveEntities.size();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Only code 10000 counts as success. Any other code shows the server's msg
                        // text and adds nothing.
                        if (code == 10000) {
                            JSONObject liveData = jsonObject.getJSONObject("data");
                            totalCount = liveData.getInt("total");
                            JSONArray jsonArr = liveData.getJSONArray("lives");
                            if (jsonArr.length() > 0) {
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    LiveEntity live = new LiveEntity();
                                    JSONObject obj = jsonArr.getJSONObject(i);
                                    live.setId(obj.getInt("id"));
                                    live.setUserId(obj.getString("t_U_User_Id"));
                                    live.setRoomName(obj.getString("roomName"));
                                    live.setCoverUrl(obj.getString("headImg"));
                                    live.setNiceName(obj.getString("nickname"));
                                    live.setTag(obj.getString("typeName"));
                                    live.setWatchCount(obj.getString("numberOfViewers"));
                                    liveEntities.add(live);
                                }

                            }
                        } else {
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(MoreLiveActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Rolls back this response's rows and, past page 1, steps pageIndex back
                        // so the next load-more asks for the same page. For example, on page 3
                        // with size 21 at the start and a failure after 4 rows, the list drops
                        // back to 21 and pageIndex becomes 2.
                        while (liveEntities.size() > startSize) {
                            liveEntities.remove(liveEntities.size() - 1);
                        }
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        Toast.makeText(MoreLiveActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    } finally {
                        // Runs for every non-empty result, success or failure: it hides the
                        // loading indicator held by SchChannelResultActivity and rebinds the same
                        // list to the adapter.
                        SchChannelResultActivity.hideLoading();
                        liveAdapter.setLiveList(liveEntities);
                        liveAdapter.notifyDataSetChanged();
                    }
                }

            }
        }).execute("/LiveBroadcast/LiveRooms", keys);
    }
}

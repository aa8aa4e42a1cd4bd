/*
 * Shows a paged, two-column grid of videos for one category and opens a chosen video's detail
 * screen. The constructor inflates the layout and sends the first request. videos starts with one
 * blank entry and grows by one page for each successful response. Pull-to-refresh resets paging to
 * page 1, and scrolling to the end requests the next page until total is reached. openVideoDetail
 * is static and uses the context stored by the most recently constructed instance to fetch one
 * video and start the detail screen.
 */
package com.ralnozo.sjtvim.sjtv.channel.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.SchChannelResultActivity;
import com.ralnozo.sjtvim.sjtv.channel.SelectTvDetailActivity;
import com.ralnozo.sjtvim.sjtv.channel.adapter.WatchTvAdapter;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Static and shared by all instances; each constructor overwrites it, and openVideoDetail,
     * which takes no context parameter, depends on it having been set.
     */
    private static Context context;
    private TipView tipView; // 没有网络的时候显示的视图
    private BGARefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;
    private WatchTvAdapter adapter;
    private LinearLayout emptyLayout; // 没有数据的时候显示的视图
    /**
     * 1-based page number; load-more raises it and refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Server-reported count of all videos. It is 0 until the first successful response, which
     * blocks load-more until then.
     */
    private int total = 0;
    /**
     * Guards against a second load-more request while one is in flight; the callback clears it,
     * and so does a throw while sending.
     */
    private boolean isLoading = false;
    /**
     * Blank placeholder at index 0 with fetched videos after it; the size checks subtract or
     * compare with one to leave it out.
     */
    private List<LiveEntity> videos = new ArrayList<>();
    /**
     * Sent, encrypted, under the dimension parameter name.
     */
    private String category;

    public View rootView;

    /**
     * Builds the views and requests page 1 at construction time, before any fragment lifecycle;
     * there is no no-argument constructor, hence the suppressed lint check.
     */
    @SuppressLint("ValidFragment")
    public VideoFragment(Context context, String category) {
        this.context = context;
        this.category = category;

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_live_layout, null);
        initViews();
        initData();
    }

    private void initViews() {
        emptyLayout = rootView.findViewById(R.id.ll_layout);
        tipView = rootView.findViewById(R.id.tip_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        contentLayout = rootView.findViewById(R.id.fl_content);
        recyclerView = rootView.findViewById(R.id.rv_video);

        refreshLayout.setDelegate(this);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);

        adapter = new WatchTvAdapter(context, 1);
        // Banner positions span both columns and every other item takes one, so videos sit two to
        // a row.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isBannerPosition(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        try {
            // Placeholder first, so fetched videos start at index 1.
            videos.add(new LiveEntity());
            SchChannelResultActivity.showLoading();
            loadVideos();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh runs only in the REFRESHING state; without a network the tip view shows and the
        // list is left as it is. The indicator closes as soon as the request is sent.
        if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {
                    page = 1;
                    videos.clear();
                    videos.add(new LiveEntity());

                    loadVideos();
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
        // Example: with total 12, videos holds 11 entries after page 1, and 12 > 10, so page 2 is
        // requested. If that page adds 2, then 12 > 12 fails and paging stops.
        if (!isLoading && total > videos.size() - 1) {
            try {
                page += 1;
                isLoading = true;
                loadVideos();
            } catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
            }
        }
        return false;
    }

    public void loadVideos() throws Exception {
        String pageString = "" + page;
        String pageSizeString = "10";  // 每页显示条数

        // Page, page size and category are each encrypted before going into the form.
        String pagesIndex = DesCipher.encrypt(pageString);
        String pageSize = DesCipher.encrypt(pageSizeString);
        String dimension = DesCipher.encrypt(category);

        List<NameValuePair> params = new ArrayList<>();

        NameValuePair nameValuePair1 = new NameValuePair("pagesIndex", pagesIndex);
        NameValuePair nameValuePair2 = new NameValuePair("pageSize", pageSize);
        NameValuePair nameValuePair3 = new NameValuePair("dimension", dimension);
        params.add(nameValuePair1);
        params.add(nameValuePair2);
        params.add(nameValuePair3);

        FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {

            @Override
            public void setRequestResult(String result) {

                // Cleared before parsing, so any outcome allows the next load-more.
                isLoading = false;
                // The try wraps the empty check, so the finally block runs even for an empty
                // result.
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // Code 10000 marks success; otherwise the list is kept and the server's
                        // msg is toasted.
                        if (json.getInt("code") == 10000) {
                            JSONObject data = json.getJSONObject("data");

                            total = data.getInt("total");
                            // Videos are appended to the existing list; a missing field throws and
                            // ends the loop, keeping the items parsed before it.
                            JSONArray jsonArray = data.getJSONArray("videos");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    LiveEntity entity = new LiveEntity();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    entity.setId(jsonObject.getInt("id"));
                                    entity.setName(jsonObject.getString("title"));
                                    entity.setWatchCount(jsonObject.getString("click"));

                                    // imgUrl is a JSON array encoded as a string; the first
                                    // element's fileurl becomes the cover, and an empty array
                                    // leaves the cover unset.
                                    JSONArray imageArray =  new JSONArray(jsonObject.getString("imgUrl"));
                                    if (imageArray.length() > 0) {
                                        JSONObject infoObject = imageArray.getJSONObject(0);
                                        entity.setCoverUrl(infoObject.getString("fileurl"));
                                    }

                                    videos.add(entity);
                                }

                            }
                        } else {
                            String msg = json.getString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Always runs: it hides the loading indicator, hands the adapter the same
                        // shared list, redraws it fully, and shows the empty view while only the
                        // placeholder is present.
                        SchChannelResultActivity.hideLoading();
                        adapter.setLiveList(videos);
                        adapter.notifyDataSetChanged();
                        if (videos.size() > 1) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
            }
        });
        requestTask.execute("/Video/Videos", params);
    }

    // 获取视频详情并打开详情页
    public static void openVideoDetail(LiveEntity entity) throws Exception {
        // The loading indicator is shown before the request; the callback's finally block hides it
        // whatever the response.
        SchChannelResultActivity.showLoading();

        if (entity != null) {
            String idString = entity.getId() + "";

            String id = DesCipher.encrypt(idString);

            List<com.ralnozo.sjtvim.business.NameValuePair> params = new ArrayList<>();

            com.ralnozo.sjtvim.business.NameValuePair nameValuePair1 = new com.ralnozo.sjtvim.business.NameValuePair("id", id);
            params.add(nameValuePair1);

            FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {

                @Override
                public void setRequestResult(String result) {

                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("code") == 10000) {
                                JSONObject data = json.getJSONObject("data");

                                LiveEntity liveEntity = new LiveEntity();

                                liveEntity.setId(data.getInt("id"));
                                liveEntity.setName(data.getString("title"));
                                // The title fills both name and roomName.
                                liveEntity.setRoomName(data.getString("title"));

                                liveEntity.setUrl(data.getString("linkUrl")); // 视频链接
                                liveEntity.setContent(data.getString("contents")); // 视频内容
                                liveEntity.setAuthor(data.getString("author")); // 作者
                                liveEntity.setDate(data.getString("remark")); // 日期

                                // The same string-encoded image array as in the list: its first
                                // element gives the cover.
                                JSONArray imageArray =  new JSONArray(data.getString("imgUrl"));
                                if (imageArray.length() > 0) {
                                    JSONObject infoObject = imageArray.getJSONObject(0);
                                    liveEntity.setCoverUrl(infoObject.getString("fileurl"));
                                }

                                // Started from the static context, with no new-task flag added.
                                Intent intent = new Intent(context, SelectTvDetailActivity.class);
                                intent.putExtra("entity", liveEntity);
                                context.startActivity(intent);
                            } else {
                                String msg = json.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught; on it, or on a code other than 10000, no
                        // screen opens.
                        e.printStackTrace();
                    } finally {
                        SchChannelResultActivity.hideLoading();
                    }

                }
            });
            requestTask.execute("/Video/VideoDetailById", params);
        }
    }
}

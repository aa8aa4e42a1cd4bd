/*
 * Shows a paged, two-column grid of live rooms for one dimension value and opens a chosen room in
 * the player screen. The constructor inflates the layout and sends the first request at once, so
 * views and data exist before the fragment is attached. entities is the list shared with the
 * adapter. It always starts with one blank entry, each successful page response appends parsed
 * rooms, and every response rebuilds the adapter from that same list. Pull-to-refresh and result
 * code 996 reset paging to page 1, and scrolling to the end asks for the next page while total
 * exceeds the loaded count. enterLive is static and tied to no instance: it fetches one room's
 * details and starts the player with them.
 */
package com.ralnozo.sjtvim.sjtv.channel.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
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
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.SchChannelResultActivity;
import com.ralnozo.sjtvim.sjtv.channel.adapter.LiveListAdapter;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LiveFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Static, so every LiveFragment shares one context; each constructor call replaces it, and
     * later requests and toasts of all instances use the latest one.
     */
    private static Context context;
    private TipView tipView; // 没有网络的时候显示的视图
    private BGARefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;
    private LiveListAdapter adapter;
    private LinearLayout emptyLayout; // 没有数据的时候显示的视图
    /**
     * Index 0 holds a blank LiveEntity placeholder and fetched rooms follow it; the size checks
     * below subtract one or compare with one to leave it out.
     */
    private List<LiveEntity> entities = new ArrayList<>();
    /**
     * 1-based page number sent to the server; load-more raises it, while refresh and result 996
     * reset it to 1.
     */
    private int page = 1;
    /**
     * Server-reported count of all rooms. It is 0 until the first successful response, so no
     * load-more request can start before then.
     */
    private int total = 0;
    /**
     * Set while a load-more request is in flight, so a second scroll to the end does not send a
     * duplicate; it is cleared by the response callback or when sending throws.
     */
    private boolean isLoading = false;
    /**
     * Sent, encrypted, as the dimension parameter of every list request.
     */
    private String dimension;

    /**
     * View tree built in the constructor and exposed for the host to place; it is inflated with no
     * parent, so the root's layout parameters from XML are not applied.
     */
    public View rootView;

    /**
     * Views are wired and the first page is requested here, before the fragment has any lifecycle;
     * lint's ValidFragment check is suppressed because there is no no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public LiveFragment(Context context, String dimension) {
        this.context = context;
        this.dimension = dimension;

        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_live_layout, null);
        initViews();
        initData();
    }

    /**
     * Only resultCode 996 is handled, whatever the requestCode: the list goes back to its
     * placeholder and page 1 is reloaded; other codes only reach the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 996:
                try {
                    page = 1;
                    entities.clear();
                    entities.add(new LiveEntity());

                    loadLives();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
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

        adapter = new LiveListAdapter(context);
        // Two columns: banner positions span the full row and every other item takes one column,
        // giving two rooms per row.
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
            // The placeholder goes in before the first request, so fetched rooms land from index
            // 1.
            entities.add(new LiveEntity());
            SchChannelResultActivity.showLoading();
            loadLives();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Acts only when the layout reports REFRESHING; when offline the tip view is shown and the
        // current list is kept.
        if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {
                    page = 1;
                    entities.clear();
                    entities.add(new LiveEntity());

                    loadLives();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                tipView.show();
            }
            // The refresh indicator is closed right after the request is sent, not when its
            // response arrives.
            refreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Example: with total 25 and a page size of 10, the list holds 11 entries after page 1,
        // and 25 > 10, so page 2 is asked for. After page 3 it holds 26, and 25 > 25 fails, which
        // ends paging.
        if (!isLoading && total > entities.size() - 1) {
            try {
                page += 1;
                isLoading = true;
                loadLives();
            } catch (Exception e) {
                isLoading = false;
                e.printStackTrace();
            }
        }
        // Returns false whether or not a request was started.
        return false;
    }

    public void loadLives() throws Exception {
        String pageString = "" + page;
        String pageSizeString = "10";  // 每页显示条数

        // All three parameters, the page number included, are encrypted with DesCipher before
        // being sent as form pairs.
        String pagesIndex = DesCipher.encrypt(pageString);
        String pageSize = DesCipher.encrypt(pageSizeString);
        String dimension = DesCipher.encrypt(this.dimension);

        List<NameValuePair> params = new ArrayList<>();

        NameValuePair nameValuePair1 = new NameValuePair("pagesIndex", pagesIndex);
        NameValuePair nameValuePair2 = new NameValuePair("pageSize", pageSize);
        NameValuePair nameValuePair3 = new NameValuePair("dimension", dimension);
        params.add(nameValuePair1);
        params.add(nameValuePair2);
        params.add(nameValuePair3);

        // The page this request asked for, captured because a refresh may reset page before the
        // answer comes. On an error code it steps page back: a failed page 3 leaves page at 2.
        final int requestedPage = page;
        FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {

            @Override
            public void setRequestResult(String result) {
                // Cleared first, so a failed or empty response still lets the next load-more run.
                // An empty result does nothing else: the list, the empty view and the loading
                // indicator stay as they were.
                isLoading = false;

                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Code 10000 marks success; any other code keeps the list and shows the
                        // server's msg as a toast.
                        if (json.getInt("code") == 10000) {
                            JSONObject data = json.getJSONObject("data");

                            total = data.getInt("total");
                            JSONArray jsonArray = data.getJSONArray("lives");
                            if (jsonArray.length() > 0) {
                                // Rooms are appended, never replaced. org.json getters throw on a
                                // missing field, which stops the loop and keeps the rooms parsed
                                // so far in the list.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    LiveEntity entity = new LiveEntity();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    entity.setId(jsonObject.getInt("id"));
                                    entity.setUserId(jsonObject.getString("t_U_User_Id"));
                                    entity.setRoomName(TextUtils.isEmpty(jsonObject.getString("roomName")) ? "" : jsonObject.getString("roomName"));
                                    entity.setCoverUrl(jsonObject.getString("headImg"));
                                    entity.setNiceName(jsonObject.getString("nickname"));
                                    entity.setTag(jsonObject.getString("typeName"));
                                    entity.setWatchCount(jsonObject.getString("numberOfViewers"));

                                    entities.add(entity);
                                }

                            }
                        } else {
                            // A failed page is asked for again by the next load-more.
                            if (requestedPage > 1) page = requestedPage - 1;
                            String msg = json.getString("msg");
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success, an error code or a parse failure alike: the adapter
                        // gets the same shared list and redraws fully, and the empty view shows
                        // while only the placeholder remains.
                        SchChannelResultActivity.hideLoading();
                        adapter.setLiveList(entities);
                        adapter.notifyDataSetChanged();
                        if (entities.size() > 1) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        requestTask.execute("/LiveBroadcast/LiveRooms", params);
    }

    // 获取直播间详情,进入直播
    public static void enterLive(final Context context, LiveEntity entity) throws Exception {
        // Works without any fragment instance. It closes any open player, sends the room id, user
        // id, login token and a phone flag, all encrypted, and on success starts the player with
        // the parsed room.
        BaseActivity.finishTheActivity(AliyunPlayerSkinWithPlayerActivity.class); // 先关闭上一个activity
        Log.e("----live context----", context.getClass().getName());
        // A null entity sends nothing and the method returns quietly.
        if (entity != null) {
            String idString = entity.getId() + "";
            String userId = entity.getUserId();

            String token;
            // A signed-out user sends an empty token, encrypted like the other values.
            if (CommonUtils.loadLoginInfo(context)) {
                token = AppState.loginInfo.getData().getToken();
            } else {
                token = "";
            }

            String isPhone = "1";

            String id = DesCipher.encrypt(idString);
            String UserId = DesCipher.encrypt(userId);
            String UserToken = DesCipher.encrypt(token);
            String isPhoneLivelogin = DesCipher.encrypt(isPhone);

            List<NameValuePair> params = new ArrayList<>();

            NameValuePair nameValuePair1 = new NameValuePair("id", id);
            NameValuePair nameValuePair2 = new NameValuePair("UserId", UserId);
            NameValuePair nameValuePair3 = new NameValuePair("token", UserToken);
            NameValuePair nameValuePair4 = new NameValuePair("isPhone", isPhoneLivelogin);
            params.add(nameValuePair1);
            params.add(nameValuePair2);
            params.add(nameValuePair3);
            params.add(nameValuePair4);

            FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {

                @Override
                public void setRequestResult(String result) {

                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject json = new JSONObject(result);
                            // On any code other than 10000 the server's msg is only logged and no
                            // screen opens.
                            if (json.getInt("code") == 10000) {
                                JSONObject data = json.getJSONObject("data");

                                LiveEntity liveEntity = new LiveEntity();

                                liveEntity.setId(data.getInt("id"));
                                liveEntity.setIsLive(data.getInt("isLive"));
                                liveEntity.setRoomNum(data.getString("number"));
                                liveEntity.setWatchCount(data.getString("numberOfViewers"));
                                liveEntity.setPlayTime(data.getString("playTime"));
                                liveEntity.setUserId(data.getString("t_U_User_Id"));
                                liveEntity.setUrl(data.getString("headUrl"));
                                liveEntity.setNiceName(data.getString("nickname"));

                                liveEntity.setUdp(data.getInt("port"));
                                liveEntity.setShareUrl(data.getString("shareurl"));
                                liveEntity.setRoomName(data.getString("roomName"));
                                liveEntity.setIsShowInfo(data.getInt("T_U_LiveBroadcast_Type_id"));
                                // The room's comment setting, handed on as the anchor pages hand it on.
                                liveEntity.setCommentType(data.getInt("isMsg"));

                                // Stored in a static field shared across the app and overwritten
                                // by each room entered.
                                DeviceInfo.serverIp = data.getString("ip");

                                // The url field holds a JSON object encoded as a string, so it is
                                // parsed a second time to read the m3u8 play address.
                                String url = data.getString("url");
                                JSONObject urlObject = new JSONObject(url);
                                liveEntity.setPlayUrl(urlObject.getString("m3u8"));

                                liveEntity.setIsLink(data.getInt("isLink"));

                                if (liveEntity.getIsLink() == 1) { // 带商品链接的情况
                                    // These four fields are read only when isLink is 1, so their
                                    // absence from other rooms does not throw.
                                    liveEntity.setGoodsTitle(data.getString("linkTitle"));
                                    liveEntity.setGoodsImgUrl(data.getString("imgUrl"));
                                    liveEntity.setGoodsLinkUrl(data.getString("linkUrl"));

                                    liveEntity.setShoppingBox(data.getString("listlink"));
                                }

                                Intent intent = new Intent(context, AliyunPlayerSkinWithPlayerActivity.class);
                                intent.putExtra("entity", liveEntity);
                                // The context may be a push receiver's, which starts a screen only in a new task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else {
                                String msg = json.getString("msg");
                                Log.e("----livefragment----", msg);
                            }
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here; a missing field or a malformed url
                        // string ends the attempt with nothing opened.
                        e.printStackTrace();
                    } finally {
                        // Runs whatever the outcome, an empty result included, so canEnterLive is
                        // set back to true after every response.
                        AppState.canEnterLive = true;
                    }

                }
            });
            requestTask.execute("/LiveBroadcast/LiveRoomsDetailById", params);
        }
    }
}

/*
 * Shows a paged list of the user's live-room history with pull-to-refresh, load-more, multi-select
 * deletion and tap-to-enter-room. The constructor inflates the layout, wires the refresh layout
 * and adapter in initView, then starts the first loadData right away. loadData posts to the
 * records endpoint on a background thread and switches back to the UI thread through the Activity
 * to merge the page into the records list shared with the adapter. pageIndex is the shared cursor:
 * a refresh resets it to 1, and each accepted page advances it by one. openLiveRoom fetches room
 * details and launches the player screen.
 */
package com.ralnozo.sjtvim.sjtv.my.history2;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.bean.AnchorHistoricalBean;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.my.MyHistoricalRecordsActivity;
import com.ralnozo.sjtvim.sjtv.my.history.HistoricalRecordsAdapter3;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression allows a Fragment constructor that takes arguments; the context passed in
 * must be an Activity, because loadData casts it to one to reach the UI thread.
 */
@SuppressLint("ValidFragment")
public class HistoricalLiveFragment2 extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private FrameLayout flContent;
    private PowerfulRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    public View rootView;

    private AnchorHistoricalBean historyBean;
    /**
     * The same list instance is handed to the adapter's constructor, so clearing it in loadData
     * empties the rows the adapter was built with.
     */
    public List<AnchorHistoricalBean.DataBean.RecordsBean> records;
    /**
     * Next page to request, starting at 1; it is only advanced after a page is accepted.
     */
    public int pageIndex = 1;

    private HistoricalRecordsAdapter3 adapter;
    private String type;

    private Context context;
    @SuppressLint("ValidFragment")
    public HistoricalLiveFragment2(Context context, String type) {
        this.type = type;
        this.context = context;
        // Inflated with no parent, so rootView is built before any container exists and can be
        // used as soon as the constructor returns.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_historical_live_layout,null);
        initView();
        loadData();
    }

    private void initView() {
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_layout);
        flContent = (FrameLayout) rootView.findViewById(R.id.fl_content);
        recyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_collection_live);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        refreshLayout.setDelegate(this);
        recyclerView.setLayoutManager(new GridLayoutManager(context,1));
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        // Lets the refresh layout watch the list's scrolling so that reaching the bottom triggers
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);


        records = new ArrayList<>();
        adapter = new HistoricalRecordsAdapter3(context, records, new PositionListener() {
            @Override
            public void onPosition(int position) {
                // Any failure, such as a bad position or an encryption error inside openLiveRoom,
                // is caught here and only printed.
                try{
                    // Only the id and user id are copied from the tapped record; openLiveRoom
                    // fetches the rest of the room data from the server.
                    LiveEntity entity=new LiveEntity();
                    entity.setId(records.get(position).getId());
                    entity.setUserId(records.get(position).getT_U_User_Id()+"");
                    openLiveRoom(context,entity);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new EmptyListener() {
            @Override
            public void onEmpty() {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // A refresh always restarts from the first page; loadData then clears the old rows when
        // that page arrives.
        pageIndex=1;
        loadData();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        loadData();

        // Returning true tells the refresh layout that a load-more is in progress; loadData ends
        // it when its response is handled.
        return true;
    }
    public void loadData() {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        try
        {
            // Throws if no login data is present, which lands in the catch below so the loading
            // indicator is still stopped.
            params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("channelId", DesCipher.encrypt("6")));
            // The page is captured at request time so the response can be matched against
            // pageIndex later.
            final int requestPage = pageIndex;
            params.add(new NameValuePair("pagesIndex", DesCipher.encrypt(requestPage+"")));
            params.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The network call runs on a plain background thread, and all UI and list
                    // changes are posted back through runOnUiThread.
                    final String response = ApiClient.postApi("Record/GetAll", params);
                    Log.d("dd", "### 主播 = "+response);
                    final Base_S_Bean base_s_bean = GsonUtil.fromJson(response,Base_S_Bean.class);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (base_s_bean != null) {
                                int code = base_s_bean.getCode();
                                if (10000 == code) {
                                    historyBean = GsonUtil.fromJson(response, AnchorHistoricalBean.class);
                                    // Drops stale responses: if a refresh reset pageIndex to 1
                                    // while a request for page 3 was in flight, requestPage 3 no
                                    // longer equals pageIndex 1 and that page is ignored.
                                    if(historyBean.getData()!=null && requestPage==pageIndex){

                                        if(pageIndex==1){
                                            records.clear();
                                        }
                                        // The empty placeholder is hidden whenever a page has
                                        // rows, but only shown when the first page is empty, so an
                                        // empty later page leaves the existing list visible.
                                        if(historyBean.getData().getRecords().size()>0){
                                            emptyLayout.setVisibility(View.GONE);
                                        }else{
                                            if(pageIndex==1){
                                                emptyLayout.setVisibility(View.VISIBLE);

                                            }
                                        }
                                        adapter.addRecords(historyBean.getData().getRecords());

                                        // For example, after page 1 is accepted pageIndex becomes
                                        // 2, so the next load-more requests page 2.
                                        pageIndex++;
                                    }

                                }
                            }
                            // These checks run whatever the response was, including a null or
                            // non-success result, so the refresh and load-more spinners always
                            // stop.
                            if( refreshLayout.getCurrentRefreshStatus()== BGARefreshLayout.RefreshStatus.REFRESHING){
                                refreshLayout.endRefreshing();
                            }
                            if (refreshLayout.isLoadingMore()) {
                                refreshLayout.endLoadingMore();
                            }

                        }
                    });



                }

            }).start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Covers failures while building the parameters, before any thread starts, so the
            // layout does not stay stuck loading.
            CommonUtils.endLoadingLater(refreshLayout);
        }
    }
    public interface EmptyListener {
        void onEmpty();
    }

    /**
     * 进入直播间
     */
    public static void openLiveRoom(final Context context, final LiveEntity entity) throws Exception {
        // A null entity does nothing, and no request is sent.
        if(entity!=null){
            String id=DesCipher.encrypt(entity.getId()+"");
            String userId=DesCipher.encrypt(entity.getUserId());
            // Without login data the token is built from an empty string instead of failing.
            String token=DesCipher.encrypt(AppState.loginInfo != null && AppState.loginInfo.getData() != null ? AppState.loginInfo.getData().getToken() : "");
            String isPhone=DesCipher.encrypt("1");
            final List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair("id",id));
            params.add(new NameValuePair("UserId",userId));
            params.add(new NameValuePair("token",token));
            params.add(new NameValuePair("isPhone",isPhone));
            // The callback parses the room detail response; any missing key makes getInt or
            // getString throw a JSONException, which is printed and no screen is opened.
            FormRequestTask mTask = new FormRequestTask(new ResultCallback() {
                @Override
                public void setRequestResult(String result) {
                    try {
                        if(!TextUtils.isEmpty(result)){
                            JSONObject dataJson=new JSONObject(result);
                            if(dataJson.getInt("code")==10000){

                                JSONObject data=dataJson.getJSONObject("data");
                                // A new entity is built from the server data and shadows the
                                // parameter of the same name.
                                LiveEntity entity=new LiveEntity();
                                entity.setId(data.getInt("id"));
                                entity.setIsLive(data.getInt("isLive"));
                                entity.setRoomNum(data.getString("number"));
                                entity.setWatchCount(data.getString("numberOfViewers"));
                                entity.setPlayTime(data.getString("playTime"));
                                entity.setUserId(data.getString("t_U_User_Id"));
                                entity.setUrl(data.getString("headUrl"));
                                entity.setNiceName(data.getString("nickname"));
                                entity.setUdp(data.getInt("port"));
                                entity.setShareUrl(data.getString("shareurl"));
                                entity.setRoomName(data.getString("roomName"));
                                entity.setIsShowInfo(data.getInt("T_U_LiveBroadcast_Type_id"));
                                // Stored in a static field, so the last room opened sets the
                                // server address seen by any other code that reads it.
                                DeviceInfo.serverIp = data.getString("ip");
                                // The url field holds a JSON object encoded as a string, so it is
                                // parsed a second time to read the m3u8 address.
                                String jsonString = data.getString("url");
                                JSONObject obj = new JSONObject(jsonString);
                                if(obj != null && !obj.equals("")){
                                    String m3u8 = obj.getString("m3u8");
                                    entity.setPlayUrl(m3u8);
                                }
                                entity.setIsLink(data.getInt("isLink"));

                                // Goods fields are read only when isLink is 1, so rooms without a
                                // link do not need those keys in the response.
                                if(entity.getIsLink()==1){
                                    entity.setGoodsTitle(data.getString("linkTitle")) ;
                                    entity.setGoodsImgUrl(data.getString("imgUrl")) ;
                                    entity.setGoodsLinkUrl(data.getString("linkUrl")) ;
                                    entity.setShoppingBox(data.getString("listlink"));
                                }
                                Intent intent=new Intent(context, AliyunPlayerSkinWithPlayerActivity.class);
                                // Passing the entity as an extra requires LiveEntity to be
                                // Serializable or Parcelable, the types putExtra accepts for
                                // objects.
                                intent.putExtra("entity",entity);
                                context.startActivity(intent);
                            }else{
                                Log.e("----livefragment----",dataJson.getString("msg"));
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
            mTask.execute("/LiveBroadcast/LiveRoomsDetailById", params);
        }

    }

    // 设置编辑模式
    public void setEditMode(boolean editMode) {
        // adapter is always set, since initView runs in the constructor.
        adapter.setSelectionMode(editMode);
    }

    // 全选或取消全选
    public void toggleSelectAll() {
        if (adapter != null) {
            // Compares counts: with 10 records and 10 selected it clears the selection, and with 3
            // of 10 selected it selects all; an empty list also takes the clear branch, since 0
            // equals 0.
            if (records.size() == adapter.getSelectedRecords().size()) {
                adapter.clearSelection();
                ((MyHistoricalRecordsActivity)context).setAllChooseUnselected();
            } else {
                adapter.selectAll();
                ((MyHistoricalRecordsActivity)context).setAllChooseSelected();
            }
        }
    }

    // 删除选中项
    public void deleteSelected() {
        if(adapter.getSelectedRecords().size()>0){
            // Deletion happens only after the user confirms; the cancel button just closes the
            // dialog.
            ConfirmDialog2.showConfirmDialog(context, 18, "您确定要删除所选信息吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (adapter != null) {
                        adapter.deleteSelected();
                    }
                    ConfirmDialog2.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog2.dismissDialog();
                }
            });
        }else{
            // With nothing selected, a toast asks the user to choose items instead of opening the
            // dialog.
            Toast.makeText(context,"请选择要删除的信息",Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Shows a paged list of the user's viewing history for one category with pull-to-refresh,
 * load-more, multi-select deletion and tap-to-open. The type string passed to the constructor
 * picks the channelId sent with each request. The constructor builds the views and starts the
 * first loadData, which fetches a page on a background thread and merges it into the records list
 * shared with the adapter on the UI thread. pageIndex is reset to 1 by a refresh and advanced
 * after each accepted page. Tapping a row opens a web screen for that record.
 */
package com.ralnozo.sjtvim.sjtv.my.history2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.HistoricalWatchTVBean;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.my.MyHistoricalRecordsActivity;
import com.ralnozo.sjtvim.sjtv.my.history.HistoryRecordAdapter;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression allows constructor arguments; the context must be an Activity for
 * runOnUiThread in loadData and MyHistoricalRecordsActivity for the select-all calls.
 */
@SuppressLint("ValidFragment")
public class HistoricalWatchTvFragment  extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private FrameLayout flContent;
    private PowerfulRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    public View rootView;

    private HistoricalWatchTVBean watchBean;
    /**
     * The same list instance is handed to the adapter, so clearing it on page 1 empties what the
     * adapter was built with.
     */
    public List<HistoricalWatchTVBean.DataBean.RecordsBean> records;
    public int pageIndex = 1;

    private HistoryRecordAdapter adapter;
    private String type;

    private Context context;
    @SuppressLint("ValidFragment")
    public HistoricalWatchTvFragment(Context context, String type) {
        this.type = type;
        this.context = context;
        // Inflated without a parent so the view exists as soon as the constructor returns.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_historical_watch_tv_layout,null);
        initView();
        loadData();
    }

    private void initView() {
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_layout);
        flContent = (FrameLayout) rootView.findViewById(R.id.fl_content);
        recyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_collection_watch_tv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        refreshLayout.setDelegate(this);
        recyclerView.setLayoutManager(new GridLayoutManager(context,1));
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        // Lets reaching the bottom of the list call onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);


        records = new ArrayList<>();
        adapter = new HistoryRecordAdapter(context, records, new PositionListener() {
            @Override
            public void onPosition(int position) {
                // Opens the web screen with a fixed type of 8 plus the tapped record's title and
                // id as a string.
                Intent intent=new Intent(context, WebViewActivity.class);
                intent.putExtra("type","8");
                intent.putExtra("title",records.get(position).getTitle());
                intent.putExtra("id",records.get(position).getId()+"");
                context.startActivity(intent);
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
        // A refresh restarts from the first page, and loadData clears the old rows when it
        // arrives.
        pageIndex=1;
        loadData();

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Makes the load-more footer visible before the request starts; returning true keeps
        // load-more active until loadData ends it.
        refreshLayout.setIsShowLoadingMoreView(true);
        loadData();
        return true;
    }
    public void loadData() {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();

        try
        {
            // Missing login data throws here and is caught below so loading still ends.
            params.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));

            // Each of the five type labels maps to its own channelId; the labels differ, so at
            // most one is added, and any other type sends no channelId at all.
            if("直播".equals(type)){
                params.add(new NameValuePair("channelId", DesCipher.encrypt("6")));
            }
            if("看电视".equals(type)){
                params.add(new NameValuePair("channelId", DesCipher.encrypt("4")));
            }
            if("听广播".equals(type)){
                params.add(new NameValuePair("channelId", DesCipher.encrypt("5")));
            }
            if("点播".equals(type)){
                params.add(new NameValuePair("channelId", DesCipher.encrypt("7")));
            }
            if("电视".equals(type)){
                params.add(new NameValuePair("channelId", DesCipher.encrypt("19")));
            }


            // Captured so the response can be checked against pageIndex when it returns.
            final int requestPage = pageIndex;
            params.add(new NameValuePair("pagesIndex", DesCipher.encrypt(requestPage+"")));
            params.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on a background thread; results are applied on the UI thread through
                    // runOnUiThread.
                    final String response = ApiClient.postApi("Record/GetAll", params);
                    Log.d("dd", "### 电视 = "+response);
                    final Base_S_Bean base_s_bean = GsonUtil.fromJson(response,Base_S_Bean.class);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (base_s_bean != null) {
                                int code = base_s_bean.getCode();
                                if (10000 == code) {
                                    watchBean = GsonUtil.fromJson(response, HistoricalWatchTVBean.class);
                                    // Ignores a response whose page no longer matches, such as a
                                    // page-2 result arriving after a refresh reset pageIndex to 1.
                                    if(watchBean.getData()!=null && requestPage==pageIndex){

                                        if(pageIndex==1){
                                            records.clear();
                                        }
                                        // An empty page shows the placeholder only when it is the
                                        // first page, so an empty later page keeps the loaded rows
                                        // visible.
                                        if(watchBean.getData().getRecords().size()>0){
                                            emptyLayout.setVisibility(View.GONE);
                                        }else{
                                            if(pageIndex==1){
                                                emptyLayout.setVisibility(View.VISIBLE);

                                            }
                                        }
                                        adapter.addRecords(watchBean.getData().getRecords());

                                        // After page 1 is accepted pageIndex becomes 2, which the
                                        // next load-more requests.
                                        pageIndex++;
                                    }

                                }
                            }
                            // Runs for every outcome, including a failed or unparsable response,
                            // so both spinners always stop.
                            if( refreshLayout.getCurrentRefreshStatus()== BGARefreshLayout.RefreshStatus.REFRESHING){
                                refreshLayout.endRefreshing();
                            }
                            if(refreshLayout.isLoadingMore()){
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
            // Handles failures before the thread starts, so the loading state still ends.
            CommonUtils.endLoadingLater(refreshLayout);
        }
    }
    public interface EmptyListener {
        void onEmpty();
    }

    // 设置编辑模式
    public void setEditMode(boolean editMode) {
        adapter.setEditMode(editMode);
    }

    // 全选或取消全选
    public void toggleSelectAll() {
        if (adapter != null) {
            // Clears the selection when every record is selected, for example 10 of 10, and
            // otherwise selects all; an empty list takes the clear branch, since 0 equals 0.
            if (records.size() == adapter.getSelectedRecords().size()) {
                adapter.clearSelection();
                ((MyHistoricalRecordsActivity)context).setAllChooseUnselected();
            } else {
                adapter.selectAllRecords();
                ((MyHistoricalRecordsActivity)context).setAllChooseSelected();
            }
        }
    }

    // 删除选中项
    public void deleteSelected() {
        if(adapter.getSelectedRecords().size()>0){
            // Deletion waits for confirmation; cancelling only closes the dialog.
            ConfirmDialog2.showConfirmDialog(context, 18, "您确定要删除所选信息吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (adapter != null) {
                        adapter.deleteSelectedRecords();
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
            // With no selection, a toast is shown instead of the dialog.
            Toast.makeText(context,"请选择要删除的信息",Toast.LENGTH_SHORT).show();
        }
    }
}

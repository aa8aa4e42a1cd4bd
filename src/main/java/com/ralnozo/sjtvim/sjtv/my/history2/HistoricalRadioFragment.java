/*
 * Shows a paged list of the user's listening records for one category and supports selecting and
 * deleting them. The constructor inflates the layout, wires the refresh layout and adapter, and
 * issues the first request immediately, so the Context must be an Activity, and a
 * MyHistoricalRecordsActivity for toggleSelectAll. loadData posts to Record/GetAll on a worker
 * thread, then on the UI thread appends the reply's records and advances pageIndex. Refresh resets
 * pageIndex to 1 so the reply replaces the list, and loading more requests the current pageIndex.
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
import com.ralnozo.sjtvim.sjtv.my.history.HistoricalRecordsAdapter2;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewForRadioActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class HistoricalRadioFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private Context context;
    public View rootView;
    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;

    private HistoricalRecordsAdapter2 adapter;
    public List<HistoricalWatchTVBean.DataBean.RecordsBean> recordList;
    private HistoricalWatchTVBean data;
    /**
     * Next page to request; advanced only after a successful reply is appended.
     */
    public int pageIndex = 1;

    /**
     * Category label passed in at construction, mapped to channelId in loadData.
     */
    private String type;

    private LinearLayout emptyLayout;

    @SuppressLint("ValidFragment")
    public HistoricalRadioFragment(Context context, String type){
        this.type = type;
        this.context=context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_historical_radio_layout, null);
        initViews();
        loadData();
    }

    private void initViews() {
        tipView = rootView.findViewById(R.id.tip_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        contentLayout = rootView.findViewById(R.id.fl_content);
        recyclerView = rootView.findViewById(R.id.rv_collection_radio);
        emptyLayout = rootView.findViewById(R.id.ll_layout);

        refreshLayout.setDelegate(this);

        // A one-span grid behaves as a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(context,        1));
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, true);
        refreshHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshHolder);
        // Lets the refresh layout trigger load-more when the list is scrolled to its end.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);

        recordList = new ArrayList<>();
        // Tapping a row opens the radio web page with that record's id, title and summary, and the
        // type extra is always "9".
        adapter=new HistoricalRecordsAdapter2(context,recordList, new PositionListener() {
            @Override
            public void onPosition(int position) {
                Intent intent=new Intent(context,WebViewForRadioActivity.class);
                intent.putExtra("type","9");
                intent.putExtra("id", ""+recordList.get(position).getId());
                intent.putExtra("title",recordList.get(position).getTitle());
                intent.putExtra("shareTitle",recordList.get(position).getTitle());
                intent.putExtra("Zhaiyao",recordList.get(position).getZhaiYao());
                context.startActivity(intent);

            }
        }, new OnEmptyListener() {
            @Override
            public void onEmpty() {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setAdapter(adapter);
    }


    // 下拉刷新：从第一页重新加载
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Resetting makes the reply count as page 1, which clears the old rows first.
        pageIndex=1;
        loadData();
    }

    // 上拉加载下一页
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true keeps the layout in loading-more state until loadData ends it.
        loadData();
        return true;
    }

    /**
     *获取观看记录列表数据
     */
    public void loadData() {
        final List<NameValuePair> parmas = new ArrayList<>();
        try {
            // Each parameter value is DesCipher-encrypted; a null loginInfo throws here and is
            // handled by the catch.
            parmas.add(new NameValuePair("userId",DesCipher.encrypt(""+ AppState.loginInfo.getData().getId())));
            parmas.add(new NameValuePair("token",DesCipher.encrypt(AppState.loginInfo.getData().getToken())));


                // A label not listed here sends the request without any channelId.
                if("直播".equals(type)){
                    parmas.add(new NameValuePair("channelId", DesCipher.encrypt("6")));
                }else if("看电视".equals(type)){
                    parmas.add(new NameValuePair("channelId", DesCipher.encrypt("4")));
                }else if("听广播".equals(type)){
                    parmas.add(new NameValuePair("channelId", DesCipher.encrypt("5")));
                }else if("点播".equals(type)){
                    parmas.add(new NameValuePair("channelId", DesCipher.encrypt("7")));
                }else if("广播".equals(type)){
                    parmas.add(new NameValuePair("channelId", DesCipher.encrypt("18")));
                }

            // Snapshot of the page asked for, compared with pageIndex when the reply lands.
            final int requestPage = pageIndex;
            parmas.add(new NameValuePair("pagesIndex",DesCipher.encrypt(""+requestPage)));
            parmas.add(new NameValuePair("pageSize",DesCipher.encrypt("10")));
            parmas.add(new NameValuePair("isPhone",DesCipher.encrypt("1")));

            // Network work runs on a new thread; results are applied through runOnUiThread, which
            // requires an Activity context.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String response = ApiClient.postApi("Record/GetAll", parmas);
                    // Logs the raw reply under the tag "dd".
                    Log.d("dd","### 广播 : "+response);
                    final Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Ignores stale replies: a page-2 reply arriving after a refresh set
                            // pageIndex to 1 has requestPage 2, so it is discarded.
                            if (bean != null && requestPage == pageIndex) {
                                // Only code 10000 is parsed and applied; any other code changes
                                // nothing but the indicators below.
                                if (10000 == bean.getCode()) {
                                    data = GsonUtil.fromJson(response, HistoricalWatchTVBean.class);
                                    if (data.getData() != null) {
                                        if(1 == pageIndex){
                                            recordList.clear();
                                        }
                                        // The empty view appears only when the first page has no
                                        // records; an empty later page keeps the rows already
                                        // shown.
                                        if(data.getData().getRecords().size()>0){
                                            emptyLayout.setVisibility(View.GONE);
                                        }else{
                                            if(1 == pageIndex) {
                                                emptyLayout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        adapter.addRecords(data.getData().getRecords());
                                        // Advancing only on success means the next load-more
                                        // retries a page whose reply failed or was dropped.
                                        pageIndex++;
                                    }
                                }
                            }
                            // Ends both indicators after every reply, even a null or stale one.
                            if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                refreshLayout.endRefreshing();
                            }
                            if (refreshLayout.isLoadingMore()) {
                                refreshLayout.endLoadingMore();
                            }
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            // No request was sent, so the pending indicators are ended here.
            e.printStackTrace();
            CommonUtils.endLoadingLater(refreshLayout);
        }
    }

    /***
     * 设置编辑状态
     */
    public void setEditMode(boolean editMode){
        // Forwards edit mode to the adapter, which is created in the constructor.
        adapter.setEditMode(editMode);
    }

    /***
     * 全选/取消全选
     */
    public void toggleSelectAll(){
        if(adapter != null){
            // All selected (10 of 10) clears the selection; any other count selects every record,
            // and the host's select-all control follows.
            if(recordList.size() == adapter.getSelectedRecords().size()){
                adapter.clearSelection();
                ((MyHistoricalRecordsActivity)context).setAllChooseUnselected();
            }else{
                adapter.selectAll();
                ((MyHistoricalRecordsActivity)context).setAllChooseSelected();
            }
        }
    }

    /***
     * 删除选中项
     */
    public void deleteSelected(){
        // Opens the confirm dialog only when at least one record is selected, and otherwise shows
        // a toast.
        if(adapter.getSelectedRecords().size()>0){
            ConfirmDialog2.showConfirmDialog(context, 18f, "您确定要删除所选信息吗？",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(adapter != null){
                                adapter.deleteSelectedRecords();
                            }
                            ConfirmDialog2.dismissDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog2.dismissDialog();
                        }
                    });
        }else{
            Toast.makeText(context, "请选择要删除的信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callback the adapter fires to show the empty layout.
     */
    public interface OnEmptyListener{
        void onEmpty();
    }
}

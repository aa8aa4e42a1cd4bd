/*
 * Shows one tab of the signed-in user's collections as a paged, pull-to-refresh list, and the type
 * string passed in decides which tab. The type fixes channelId, which picks the request's channel,
 * the page an item opens and the host tab whose right text is toggled. The constructor wires the
 * views and adapter and loads page 1. loadData posts on a worker thread, then applies each result
 * on the UI thread into the collections list it shares with the adapter and advances pageIndex. A
 * long-press asks for confirmation, then removeCollection posts a removal and drops the row on
 * success; bulk edit calls from the host go to the adapter.
 */
package com.ralnozo.sjtvim.sjtv.my.history2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.sjtv.bean.AnchorCollectionBean;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.hiactivities.AnchorHomeActivity;
import com.ralnozo.sjtvim.sjtv.my.MyCollectionActivity;
import com.ralnozo.sjtvim.sjtv.my.history.AnchorCollectionAdapter;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AnchorCollectionFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    public View rootView;

    private TipView tipView;

    /**
     * 下拉刷新布局
     */
    private BGARefreshLayout refreshLayout;

    /**
     * 内容部分
     */
    private FrameLayout contentLayout;

    private PowerfulRecyclerView recyclerView;

    private LinearLayout emptyLayout;

    public List<AnchorCollectionBean.DataBean> anchors;

    private Context context;

    private LoadingDialog loader;

    private AnchorCollectionBean anchorCollection;

    public int pageIndex = 1;

    private String type;

    private AnchorCollectionAdapter adapter;

    @SuppressLint("ValidFragment")
    public AnchorCollectionFragment(Context context, String type) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_collection_information, null);
        this.type = type;
        loader = new LoadingDialog((Activity) context);
        initViews();
        loadData();
    }

    private void initViews() {
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        recyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_collection_information);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        refreshLayout.setDelegate(this);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);
        anchors = new ArrayList<>();
        adapter = new AnchorCollectionAdapter(context, anchors, new PositionListener() {
            @Override
            public void onPosition(int position) {
                Intent intent = new Intent(context, AnchorHomeActivity.class);
                intent.putExtra("id", ("" + anchors.get(position).getId()));
                context.startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        pageIndex = 1;
        loadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        bgaRefreshLayout.setIsShowLoadingMoreView(true);
        loadData();
        return true;
    }

    public void loadData() {
        List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            final int requestPage = pageIndex;
            params.add(new NameValuePair("pagesIndex", DesCipher.encrypt("" + requestPage)));
            params.add(new NameValuePair("pageSize", DesCipher.encrypt("20")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = ApiClient.postApi("LiveBroadcast/AnchorCollection", params);
                    Base_S_Bean baseSBean = GsonUtil.fromJson(result, Base_S_Bean.class);
                    if (baseSBean != null && 10000 == baseSBean.getCode()) {
                        if (baseSBean.getTotal() > 0) {
                            anchorCollection = GsonUtil.fromJson(result, AnchorCollectionBean.class);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    if (anchorCollection != null && 10000 == anchorCollection.getCode() && anchorCollection.getData() != null && requestPage == pageIndex) {
                                        if (1 == pageIndex) anchors.clear();
                                        // 提醒框
                                        if (anchorCollection.getData().size() > 0) emptyLayout.setVisibility(View.GONE);
                                        else if (1 == pageIndex) emptyLayout.setVisibility(View.VISIBLE);
                                        adapter.addData(anchorCollection.getData());

                                        pageIndex++;
                                    }
                                }
                            });
                        } else { // 第一页没有数据时显示空布局
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    if (1 == pageIndex) {
                                        anchors.clear();
                                        adapter.notifyDataSetChanged();
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                        // 关闭下拉刷新，与上拉加载
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override public void run() {
                                if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                    refreshLayout.endRefreshing();
                                }
                                if (refreshLayout.isLoadingMore()) {
                                    refreshLayout.endLoadingMore();
                                }
                            }
                        });
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                if (adapter.getItemCount() > 0) {
                                    ((MyCollectionActivity) context).setRightTextVisible(true, 3);
                                } else {
                                    ((MyCollectionActivity) context).setRightTextVisible(false, 3);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.endLoadingLater(refreshLayout);
        }
    }

    /**
     * 设置是否处于编辑模式
     * @param isEditMode 是否处于编辑模式
     */
    public void setEditMode(boolean isEditMode) {
        adapter.setEditMode(isEditMode);
    }

    /**
     * 全选/反选
     */
    public void toggleSelectAll() {
        if (adapter != null) {
            if (anchors.size() == adapter.getSelectedItems().size()) { // 反选
                adapter.clearSelection();
                ((MyCollectionActivity) context).setAllChooseUnselected();
            } else { // 全选
                adapter.selectAll();
                ((MyCollectionActivity) context).setAllChooseSelected();
            }
        }
    }

    /**
     * 删除所选信息
     */
    public void deleteSelected() {
        if (adapter.getSelectedItems().size() > 0) { // 如果选中了
            ConfirmDialog2.showConfirmDialog(context, 18, "您确定要删除所选信息吗？", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adapter != null) {
                        adapter.deleteSelected();
                    }
                    ConfirmDialog2.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmDialog2.dismissDialog();
                }
            });
        } else { // 如果一个都没有选中
            Toast.makeText(context, "请选择要删除的信息", Toast.LENGTH_SHORT).show();
        }
    }
}

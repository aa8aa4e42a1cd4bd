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
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.CollectionBean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.bean.ToNextViewTypeBean;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.my.MyCollectionActivity;
import com.ralnozo.sjtvim.sjtv.my.history.CollectionInfoAdapter;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context must be an Activity, because it is cast for the loading dialog and for
 * runOnUiThread. It must also be a MyCollectionActivity for the unguarded casts in
 * toggleSelectAll. The layout is inflated and page 1 requested in the constructor, not in
 * onCreateView.
 */
@SuppressLint("ValidFragment")
public class CollectionFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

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

    /**
     * Made visible when page 1 has no rows or the last row is removed, and hidden whenever a page
     * brings rows.
     */
    private LinearLayout emptyLayout;

    /**
     * 这个是我/收藏界面的整体收藏信息
     */
    private CollectionBean collectionBean;

    /**
     * 采集的消息内容
     */
    public List<CollectionBean.DataBean.CollecsBean> collections;

    private Context context;

    private LoadingDialog loader;

    /**
     * The next page to request, starting at 1. It is incremented only after a page is applied on
     * the UI thread, so a failed load, or one whose total is 0, asks for the same page again.
     */
    public int pageIndex = 1;

    private String type;

    private CollectionInfoAdapter adapter;

    /**
     * Defaults to "1" and is replaced in initViews before the adapter is built; the adapter
     * receives its value at construction.
     */
    private String channelId = "1";

    @SuppressLint("ValidFragment")
    public CollectionFragment(Context context, String type) {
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
        collections = new ArrayList<>();

        // "电视" maps to "19" and "广播" to "18"; "新闻" and any other type, including "主播", keep "1".
        if ("新闻".equals(type)) {
            channelId = "1";
        } else if ("电视".equals(type)) {
            channelId = "19";
        } else if ("广播".equals(type)) {
            channelId = "18";
        }

        adapter = new CollectionInfoAdapter(context, collections, channelId, new RangeListener() {
            @Override
            public void onRange(int position, int changeIndex) {
                // Receives the clicked position and a changeIndex that only the news opener uses.
                // Each branch copies fields from collections.get(position) into the bean its
                // opener expects, and any exception here is only printed.
                try {
                    if ("新闻".equals(type)) { // 如果点击了新闻
                        // A news item is rebuilt as a NewsListBean.DataBean, with its title reused
                        // as the share title and isLink fixed at 1.
                        NewsListBean.DataBean news = new NewsListBean.DataBean();
                        news.setId(collections.get(position).getId());
                        news.setShareurl(collections.get(position).getShareurl());
                        news.setSharetitle(collections.get(position).getTitle());
                        news.setTitleimg(collections.get(position).getTitleimg());
                        news.setLinkUrl(collections.get(position).getLinkUrl());
                        news.setTitle(collections.get(position).getTitle());
                        news.setZhaiYao(collections.get(position).getZhaiYao());
                        news.setShowStyle(collections.get(position).getShowStyle()); // 显示模版
                        news.setIsLink(1); // 是否是外链
                        CommonUtils.openNewsItem(context, news, changeIndex);
                    } else if ("电视".equals(type)) { // 如果点击了电视

                        ToNextViewTypeBean next = new ToNextViewTypeBean();
                        next.setId("" + collections.get(position).getId());
                        next.setTitle("" + collections.get(position).getTitle());
                        next.setShareTitle("" + collections.get(position).getTitle());
                        next.setZhaiYao("" + collections.get(position).getZhaiYao());

                        // The shared flag is cleared before the page opens, so more taps open
                        // nothing until something sets it true again.
                        if (AppState.canOpenTvOrRadio) {
                            AppState.canOpenTvOrRadio = false;
                            CommonUtils.openWatchPage(context, next);
                        }
                    } else if ("广播".equals(type)) {
                        ToNextViewTypeBean next = new ToNextViewTypeBean();
                        next.setId("" + collections.get(position).getId());
                        next.setTitle("" + collections.get(position).getTitle());
                        next.setShareTitle("" + collections.get(position).getTitle());
                        next.setZhaiYao("" + collections.get(position).getZhaiYao());

                        // This is the same AppState flag as in the TV branch, so while it is false
                        // neither a TV page nor a radio page opens.
                        if (AppState.canOpenTvOrRadio) {
                            AppState.canOpenTvOrRadio = false;
                            CommonUtils.openRadioPage(context, next);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.setOnItemLongClickListener(new CollectionInfoAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // Deletion by long-press asks first. The position captured here is the row that
                // removeCollection takes out of the list after a successful response.
                ConfirmDialog2.showConfirmDialog(context, 18, "您确定要删除这条收藏信息吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeCollection("" + collections.get(position).getId(), position);
                        ConfirmDialog2.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog2.dismissDialog();
                    }
                });
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Back to page 1, so the response clears the list before adding rows, and a response for
        // an older page is then dropped by the page check.
        pageIndex = 1;
        loadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning true keeps the layout in loading-more state until the completion step in
        // loadData calls endLoadingMore.
        bgaRefreshLayout.setIsShowLoadingMoreView(true);
        loadData();
        return true;
    }

    public void loadData() {
        List<NameValuePair> params = new ArrayList<>();
        try {
            // Every parameter value goes through DesCipher.encrypt. If login info is missing or
            // encryption throws, the catch below runs and no thread starts.
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            // channelId is sent even when the "主播" endpoint is chosen below.
            params.add(new NameValuePair("channelId", DesCipher.encrypt(channelId)));
            // The page is captured so that a stale response can be dropped. For example, if a
            // load-more for page 2 is in flight and a pull-down sets pageIndex to 1, the page 2
            // response finds 2 != 1 and is ignored.
            final int requestPage = pageIndex;
            params.add(new NameValuePair("pagesIndex", DesCipher.encrypt("" + requestPage)));
            params.add(new NameValuePair("pageSize", DesCipher.encrypt("20")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String api;
                    // Only the endpoint depends on type; both responses are parsed as
                    // CollectionBean.
                    if ("主播".equals(type)) {
                        api = "LiveBroadcast/AnchorCollection";
                    } else
                        api = "Collection/GetAll";
                    String result = ApiClient.postApi(api, params);
                    Base_S_Bean baseSBean = GsonUtil.fromJson(result, Base_S_Bean.class);
                    // Only a parsed response with code 10000 reaches the list logic; any other
                    // response goes straight to the completion steps.
                    if (baseSBean != null && 10000 == baseSBean.getCode()) {
                        collectionBean = GsonUtil.fromJson(result, CollectionBean.class);
                        // The total in the typed bean picks the branch. Above zero the page is
                        // applied; otherwise only page 1 is shown as empty.
                        if (collectionBean.getData().getTotalX() > 0) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (collectionBean != null && 10000 == collectionBean.getCode() && collectionBean.getData() != null && requestPage == pageIndex) {
                                        // Page 1 replaces the rows, and later pages are appended
                                        // through addData.
                                        if (1 == pageIndex) collections.clear();
                                        // 提醒框
                                        if (collectionBean.getData().getCollecs().size() > 0) emptyLayout.setVisibility(View.GONE);
                                        else if (1 == pageIndex) emptyLayout.setVisibility(View.VISIBLE);
                                        adapter.addData(collectionBean.getData().getCollecs());
                                        // This is advanced even when the page returns an empty
                                        // collecs list.
                                        pageIndex++;
                                    }
                                }
                            });
                        } else { // 第一页没有数据时清空列表并显示空布局
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // A zero total on a later page leaves the loaded rows as they
                                    // are.
                                    if (1 == pageIndex) {
                                        collections.clear();
                                        // The cleared shared list is passed back to the adapter.
                                        adapter.setData(collections);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }

                        // 关闭下拉刷新，与上拉加载
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // This runs after every request, whatever the response code, so
                                // neither the pull-down header nor the load-more footer is left
                                // running.
                                if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING)
                                    refreshLayout.endRefreshing();

                                if (refreshLayout.isLoadingMore()) refreshLayout.endLoadingMore();
                            }
                        });
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                int tabIndex;
                                // channelId picks the host tab: "1" gives 0, "19" gives 1, "18"
                                // gives 2, and anything else falls back to 0. A "电视" fragment,
                                // with channelId "19", therefore toggles tab 1.
                                if (TextUtils.equals(channelId, "1")) {
                                    tabIndex = 0;
                                } else if (TextUtils.equals(channelId, "19")) {
                                    tabIndex = 1;
                                } else if (TextUtils.equals(channelId, "18")) {
                                    tabIndex = 2;
                                } else {
                                    tabIndex = 0;
                                }
                                // The right text shows only while the adapter has items; if the
                                // host is not a MyCollectionActivity, the exception is only
                                // printed.
                                if (adapter.getItemCount() > 0) {
                                    ((MyCollectionActivity) context).setRightTextVisible(true, tabIndex);
                                } else {
                                    ((MyCollectionActivity) context).setRightTextVisible(false, tabIndex);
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
            // This is reached when building the request fails, so no worker thread exists; the
            // refresh layout is passed to CommonUtils.endLoadingLater instead.
            CommonUtils.endLoadingLater(refreshLayout);
        }
    }

    /**
     * 取消收藏
     * @param newsid 信息 id
     * @param position 在 adapter 中的位置
     */
    private void removeCollection(String newsid, final int position) {
        List<NameValuePair> params = new ArrayList<>();
        try {
            // Returns early when CommonUtils.loadLoginInfo reports false, before the loading
            // dialog is shown or any request is made.
            if (!CommonUtils.loadLoginInfo(context)) return;
            params.add(new NameValuePair("userId", DesCipher.encrypt("" + AppState.loginInfo.getData().getId())));
            params.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            params.add(new NameValuePair("newsid", DesCipher.encrypt(newsid)));
            // The channel follows type: "新闻" sends 1, "电视" 19, "广播" 18 and "点播" 7. Any other type
            // adds no channel parameter. The type and istrue values are fixed at 2.
            if ("新闻".equals(type)) params.add(new NameValuePair("channel", DesCipher.encrypt("1")));
            else if ("电视".equals(type)) params.add(new NameValuePair("channel", DesCipher.encrypt("19")));
            else if ("广播".equals(type)) params.add(new NameValuePair("channel", DesCipher.encrypt("18")));
            else if ("点播".equals(type)) params.add(new NameValuePair("channel", DesCipher.encrypt("7")));
            params.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            params.add(new NameValuePair("type", DesCipher.encrypt("2")));
            params.add(new NameValuePair("istrue", DesCipher.encrypt("2")));
            // Shown before the thread starts; every branch of the UI-thread handler below hides
            // it.
            loader.showLoading();

            // 取消收藏
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = ApiClient.postApi("Advert/addorremovelikeandcoll", params);
                    Log.d("dd", "### addOrRemoveLikeAndColl = " + result);
                    final Base_S_Bean contentBean = GsonUtil.fromJson(result, Base_S_Bean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A response that does not parse only hides the dialog; the row stays
                            // and no message appears.
                            if (contentBean == null) { // 没有拿到返回结果
                                loader.hideLoading();
                                return;
                            }
                            if (10000 == contentBean.getCode()) {
                                loader.hideLoading();

                                // The row is removed at the position captured on long-press, and
                                // the whole adapter is notified. The empty layout appears once the
                                // last row is gone.
                                collections.remove(position);
                                adapter.notifyDataSetChanged(); // 删除
                                if (collections.size() == 0) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                Toast.makeText(context, "已取消", Toast.LENGTH_SHORT).show();
                            } else if (10003 == contentBean.getCode()) {
                                // Code 10003 clears the stored user prefs and the in-memory login,
                                // then opens the login screen through the fragment's own
                                // startActivity.
                                loader.hideLoading();
                                PrefsUtil.clearUserPrefs(context); // 用户登录失效，清除缓存
                                AppState.loginInfo = null;
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                            }else { // 失败
                                // Any other code leaves the row and shows the server's message.
                                loader.hideLoading();
                                Toast.makeText(context, contentBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置是否处于编辑模式
     * @param isEditMode 是否处于编辑模式
     */
    public void setEditMode(boolean isEditMode) {
        // The adapter is created during construction, so it is set before any caller can reach
        // this.
        adapter.setEditMode(isEditMode);
    }

    /**
     * 全选/反选
     */
    public void toggleSelectAll() {
        if (adapter != null) {
            // Comparing sizes sets the direction. With 6 rows and 6 selected, the selection is
            // cleared; with 2 selected, all are selected. An empty list with nothing selected
            // counts as all selected and is cleared.
            if (collections.size() == adapter.getSelectedItems().size()) { // 反选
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
        // The confirm dialog appears only when at least one row is selected. Confirming hands the
        // removal to the adapter, and both buttons close the dialog.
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

/*
 * Shows one category's news as a paged list that supports pull-to-refresh and load-more. All view
 * setup and the first request happen in the constructor, and only when the category id is
 * non-empty. Both refresh callbacks call loadNews. It sends the request on a worker thread and
 * posts every view change back through the context, which must be an Activity. The shared
 * pageIndex field sets the page each request asks for, and dataList holds every item shown so far
 * for the click handler.
 */
package com.ralnozo.sjtvim.sjtv.information.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chaychan.uikit.TipView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.information.adapter.NewsAdapter;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯fragment
 */
@SuppressLint("ValidFragment")
public class HomeNewsFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private Context context;//页面内容
    public View rootView;

    private RelativeLayout loadingLayout;//加载布局
    private TextView noNetText;//无网络时提示文字
    private RelativeLayout noMessageLayout;//无内容时布局
    private RelativeLayout noMessageTextLayout;//无内容时提示布局
    private FrameLayout contentLayout;//内容布局

    private PowerfulRecyclerView newsRecyclerView;//资讯列表
    private BGARefreshLayout refreshLayout;//刷新及加载更多

    private List<NewsListBean.DataBean> dataList;//新闻列表数据
    private NewsListBean newsList;
    private NewsAdapter adapter;//新闻列表适配器

    private String categoryId;//资讯分类id
    private String tag;
    private ImageView bgImage;//无内容时背景图
    /**
     * This is the page the next request asks for. It goes up by one after each successful
     * response, and refresh or retry set it back to 1.
     */
    private int pageIndex = 1;//指定获取数据的页码
    private int newsType = -1;

    private TipView tipView;
    private TextView notUseText;

    public HomeNewsFragment() {
        super();
    }

    /**
     * 初始化
     *
     * @param context    上下文
     * @param categoryId 资讯分类id
     */
    @SuppressLint("ValidFragment")
    public HomeNewsFragment(Context context, String categoryId, int type, String tag) {
        super();
        this.context = context;
        this.categoryId = categoryId;
        this.tag = tag;
        this.newsType = type;
        // The layout is inflated without a parent, so the root's layout params take effect only
        // once it is attached.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_sy_news_layout, null);
        // When the category id is empty, none of the view fields are set and nothing is loaded, so
        // later code such as onResume has to cope with null views.
        if (!CommonUtils.isEmptyString(this.categoryId)) {
            initViews();
            initAdapter();
            loadNews(this.categoryId);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        notUseText = (TextView) rootView.findViewById(R.id.text_notuse);
        // Focus starts on this text while the list is set unfocusable below; the list becomes
        // focusable only after the first page has been shown.
        notUseText.requestFocus();
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        newsRecyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_news);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        noNetText = (TextView) rootView.findViewById(R.id.tv_no_net_text);
        bgImage = (ImageView) rootView.findViewById(R.id.img_bg);
        noMessageTextLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_message_text);
        noMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_message);

        newsRecyclerView.setFocusable(false);

        // initAdapter and the click handler use this list, so it must exist before initAdapter
        // runs.
        dataList = new ArrayList<>();

        // Setting the delegate sends the refresh and load-more gestures to the two callbacks
        // below.
        refreshLayout.setDelegate(this);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        newsRecyclerView.setLayoutManager(mLayoutManager);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Lets the refresh layout start load-more when this recycler view scrolls to its end.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(newsRecyclerView);
    }

    /**
     * 初始化资讯列表Adapter
     */
    private void initAdapter() {
        // The click handler finds the item by its position in dataList, so dataList must stay in
        // the same order as the adapter's items. Items whose isLink is 0 ignore clicks.
        adapter = new NewsAdapter(context, dataList, new RangeListener() {
            @Override
            public void onRange(int position, int i) {
                // 不可点击的条目
                if (0 == dataList.get(position).getIsLink()) return;
                // 资讯列表新闻点击事件
                CommonUtils.openNewsItem(context, dataList.get(position), i);
            }
        });
        newsRecyclerView.setAdapter(adapter);
        newsRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // With the page set back to 1, the UI step in loadNews clears the current items before it
        // adds the new ones.
        pageIndex = 1;
        loadNews(categoryId);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Returning true keeps the layout in the loading-more state until loadNews calls
        // endLoadingMore.
        bgaRefreshLayout.setIsShowLoadingMoreView(true);
        loadNews(categoryId);
        return true;
    }

    /**
     * 加载资讯列表数据
     *
     * @param categoryId 资讯分类主键id
     */
    private void loadNews(final String categoryId) {
        // Each value goes through DesCipher.encrypt. The page size is always 10, and the page is
        // read from pageIndex when the call is made.
        List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));
            params.add(new NameValuePair("pagesIndex", DesCipher.encrypt("" + pageIndex)));
            params.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));

            // The request runs on a worker thread. Every view change afterwards is posted through
            // runOnUiThread on the context cast to Activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = ApiClient.postApi("Advert/newslist", params);
                    // On an empty response the list and pageIndex stay unchanged, so the next
                    // attempt asks for the same page. Only the loading view and the refresh states
                    // are ended.
                    if (CommonUtils.isEmptyString(result)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                    refreshLayout.endRefreshing();
                                }
                                if (refreshLayout.isLoadingMore()) {
                                    refreshLayout.endLoadingMore();
                                }
                            }
                        });
                        return;
                    }
                    // The response is first read as Base_S_Bean for its code, and it is parsed as
                    // NewsListBean only when that code is 10000.
                    Base_S_Bean base_s_bean = GsonUtil.fromJson(result, Base_S_Bean.class);
                    if (base_s_bean != null) {
                        if (10000 == base_s_bean.getCode()) {
                            newsList = GsonUtil.fromJson(result, NewsListBean.class);
                            // A missing data list is replaced with an empty one, so the UI step
                            // can use data.size() without null checks.
                            final List<NewsListBean.DataBean> data = (newsList != null && newsList.getData() != null) ? newsList.getData() : new ArrayList<NewsListBean.DataBean>();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On page 1 the old items are removed from both dataList and
                                    // the adapter before the new page is added.
                                    if (1 == pageIndex) {
                                        dataList.clear();
                                        adapter.clearItems();
                                    }
                                    if (dataList == null) {
                                        dataList = new ArrayList<>();
                                    }
                                    dataList.addAll(data);
                                    loadingLayout.setVisibility(View.GONE);
                                    // On page 1 the adapter is rebuilt over dataList and the list
                                    // scrolls to the top. Later pages go to the adapter through
                                    // setData. For example, a refresh that returns 10 items leaves
                                    // dataList at 10 and pageIndex at 2, and a load-more that
                                    // returns 10 leaves dataList at 20 and pageIndex at 3.
                                    if (1 == pageIndex) {
                                        if (data.size() == 0) {
                                            noMessageLayout.setVisibility(View.VISIBLE);
                                            bgImage.setImageResource(R.mipmap.img_no_message_icon);
                                            noNetText.setText("暂无数据");
                                            // Here the empty state cannot be clicked, unlike the
                                            // failure state below, which retries on click.
                                            noMessageLayout.setEnabled(false);
                                        } else {
                                            noMessageLayout.setVisibility(View.GONE);
                                        }
                                        initAdapter();
                                        newsRecyclerView.setFocusable(true);
                                        newsRecyclerView.getLayoutManager().smoothScrollToPosition(newsRecyclerView, null, 0);
                                    } else {
                                        adapter.setData(data);
                                    }
                                    // The page goes up even when data is empty. A load-more on
                                    // page 3 that returns no items shows the no-more toast and
                                    // moves pageIndex to 4.
                                    pageIndex++;

                                    if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                        refreshLayout.endRefreshing();
                                    }
                                    if (refreshLayout.isLoadingMore()) {
                                        refreshLayout.endLoadingMore();
                                        // The no-more toast appears only for a load-more that
                                        // returned nothing, never for a refresh.
                                        if (data.size() == 0) {
                                            Toast.makeText(context, context.getResources().getText(R.string.no_more).toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For any other code the retry state appears only when no
                                    // items have loaded yet. Otherwise the loaded items stay and
                                    // only the refresh states are ended.
                                    if (dataList.size() == 0) {
                                        noMessageLayout.setVisibility(View.VISIBLE);
                                        bgImage.setImageResource(R.mipmap.img_no_network);
                                        noNetText.setText("加载失败，点击重试");
                                        noMessageLayout.setEnabled(true);

                                        // A click restarts from page 1. A new listener replaces
                                        // the old one on each failure.
                                        noMessageLayout.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                pageIndex = 1;
                                                loadNews(categoryId);
                                            }
                                        });
                                    }
                                    if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                        refreshLayout.endRefreshing();
                                    }
                                    if (refreshLayout.isLoadingMore()) {
                                        refreshLayout.endLoadingMore();
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            // If an exception is thrown while the parameters are built, it is only printed, and no
            // request is started.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (newsRecyclerView != null) {
            // Each resume scrolls the list back to the top. The null check covers the case where
            // the constructor skipped view setup.
            newsRecyclerView.scrollTo(0, 0);
        }
    }

}

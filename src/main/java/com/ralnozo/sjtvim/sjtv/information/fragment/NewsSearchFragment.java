/*
 * Shows paged news search results for a keyword within a category, with pull-to-refresh and
 * load-more. The constructor inflates the layout, wires the views and the refresh layout, and runs
 * the first search on page 1. search can also be called again to change the query. It saves the
 * keyword and tag for later refresh and load-more calls, sends the encrypted request on a worker
 * thread, and updates the list on the UI thread. Results are kept in resultList, which the click
 * handler reads, and are added to the adapter through appendItems.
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
 * 资讯搜索fragment
 */
@SuppressLint("ValidFragment")
public class NewsSearchFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    public View rootView;
    private Context context;//页面内容

    private PowerfulRecyclerView newsRecyclerView;//资讯列表
    private BGARefreshLayout refreshLayout;//刷新及加载更多
    private List<NewsListBean.DataBean> dataList;//资讯列表数据
    private NewsAdapter adapter;//新闻列表适配器
    private RelativeLayout loadingLayout;//加载布局
    private TextView noNetText;//无网络提示
    private RelativeLayout noMessageLayout;//无内容时布局
    private FrameLayout contentLayout;
    private TipView tipView;

    private String keyword;//搜索关键词
    private String categoryId;//资讯分类主键id
    private String tag;
    /**
     * This is the page the next search asks for. search(…, 1, …) sets it back to 1, and it goes up
     * by one after each response that carries a data list.
     */
    private int pageIndex = 1;
    private NewsListBean searchResult;//服务器返回结果
    /**
     * Each search result is stored here in adapter order, because the click handler finds the item
     * by its position in this list.
     */
    private List<NewsListBean.DataBean> resultList = new ArrayList<>();//资讯搜索的结果集

    /**
     * 初始化
     *
     * @param context    上下文
     * @param keyword    搜索关键词
     * @param categoryId 资讯分类主键id
     */
    @SuppressLint("ValidFragment")
    public NewsSearchFragment(Context context, String keyword, String categoryId, String tag) {
        super();
        this.context = context;
        this.keyword = keyword;
        this.categoryId = categoryId;
        this.tag = tag;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_news_layout, null);

        initViews();
        initAdapter();
        // The first search uses page 1 and the category id passed to the constructor.
        search(this.keyword, categoryId, 1, this.tag);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        newsRecyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_news);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_loading);
        noMessageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_message);
        noNetText = (TextView) rootView.findViewById(R.id.tv_no_net_text);

        newsRecyclerView.setFocusable(false);

        // The loading view is hidden from the start. The no-results text is set once here and
        // appears each time noMessageLayout is shown.
        loadingLayout.setVisibility(View.GONE);
        noNetText.setText("未搜索到结果，请尝试更换关键词");
        dataList = new ArrayList<>();
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        refreshLayout.setDelegate(this);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        newsRecyclerView.setLayoutManager(mLayoutManager);
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.shouldHandleRecyclerViewLoadingMore(newsRecyclerView);

        // Clicks read resultList, not dataList, because results are added to the adapter through
        // appendItems and not to dataList.
        adapter = new NewsAdapter(context, dataList, new RangeListener() {
            @Override
            public void onRange(int position, int i) {
                // 资讯搜索列表新闻点击事件
                CommonUtils.openNewsItem(context, resultList.get(position), i);
            }
        });
        newsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        pageIndex = 1;
        // Passing 1 restarts the current query from the first page.
        search(keyword, categoryId, 1, tag);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        bgaRefreshLayout.setIsShowLoadingMoreView(true);
        // Passing 0 keeps pageIndex, so load-more asks for the page after the last one loaded.
        search(keyword, categoryId, 0, tag);
        return true;
    }

    /**
     * 搜索资讯
     *
     * @param keyword    搜索关键词
     * @param categoryId 资讯分类主键id(为空时使用当前分类)
     * @param page       为1时从第一页开始获取，否则获取当前页码
     */
    public void search(String keyword, String categoryId, int page, String tag) {
        // The keyword and tag are saved so that later refresh and load-more calls repeat this
        // query. The categoryId argument is not saved.
        this.keyword = keyword;
        this.tag = tag;

        // Any page value other than 1 leaves pageIndex as it is. For example, page 0 after two
        // loaded pages asks for page 3.
        if (1 == page) {
            this.pageIndex = page;
        }
        // An empty category id falls back to the category given to the constructor.
        if (CommonUtils.isEmptyString(categoryId)) {
            categoryId = this.categoryId;
        }

        List<NameValuePair> params = new ArrayList<>();
        try {
            // Each value goes through DesCipher.encrypt, and the page size is always 10.
            params.add(new NameValuePair("content", DesCipher.encrypt(keyword)));
            params.add(new NameValuePair("pagesIndex", DesCipher.encrypt("" + this.pageIndex)));
            params.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));
            params.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));

            // Parsing happens on the worker thread. The parsed bean reaches the UI step through
            // the searchResult field.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = ApiClient.postApi("Advert/searchnewslist", params);
                    searchResult = GsonUtil.fromJson(result, NewsListBean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NewsListBean searchResult = NewsSearchFragment.this.searchResult;
                            // On page 1 the old results are removed from resultList, dataList and
                            // the adapter before the new ones are added.
                            if (1 == pageIndex) {
                                resultList.clear();
                                dataList.clear();
                                adapter.clearItems();
                            }
                            if (searchResult != null && searchResult.getData() != null) {
                                resultList.addAll(searchResult.getData());
                                adapter.appendItems(searchResult.getData());

                                loadingLayout.setVisibility(View.GONE);

                                // The list becomes focusable and scrolls to the top only for the
                                // first page. Whether the no-results view shows depends on that
                                // page's size.
                                if (1 == pageIndex) {
                                    newsRecyclerView.setFocusable(true);
                                    newsRecyclerView.getLayoutManager().smoothScrollToPosition(newsRecyclerView, null, 0);
                                    if (searchResult.getData().size() == 0) {
                                        noMessageLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        noMessageLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    noMessageLayout.setVisibility(View.GONE);
                                }
                                // The page goes up whenever the response has a data list, even an
                                // empty one.
                                pageIndex++;
                            } else {
                                // When there is no data list, a later page leaves the current
                                // items and pageIndex as they are; only page 1 shows the
                                // no-results view.
                                if (1 == pageIndex) {
                                    noMessageLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                refreshLayout.endRefreshing();
                            }
                            if (refreshLayout.isLoadingMore()) {
                                // The no-more toast appears for a load-more whose response had no
                                // data, whether null or empty, and the loading-more state ends
                                // afterwards.
                                if (searchResult == null || searchResult.getData() == null || searchResult.getData().size() == 0) {
                                    Toast.makeText(context, context.getResources().getText(R.string.no_more).toString(), Toast.LENGTH_SHORT).show();
                                }
                                refreshLayout.endLoadingMore();
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // If an exception is thrown while the parameters are built, it is only printed, and no
            // request is started.
            e.printStackTrace();
        }
    }

}

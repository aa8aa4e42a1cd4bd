/*
 * Shows paged keyword search results for a fixed category. It supports pull-to-refresh, load-more,
 * and placeholder views for offline, empty and loading states. The constructor builds the views
 * and list, then runs the first search. loadSearchResults posts the request on a worker thread,
 * parses it there into searchResult, and updates the adapter and placeholders on the UI thread.
 * The pageIndex field carries the paging state between calls: refresh passes 1 to restart, and
 * load-more passes 0 to continue from the current page.
 */
package com.ralnozo.sjtvim.sjtv.exposure.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.information.adapter.NewsAdapter;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SearchResultFragment extends Fragment  implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private Context context;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;
    private RelativeLayout loadingLayout;
    private RelativeLayout noMessageLayout;

    private ImageView backgroundImage;
    private TextView netErrorText;

    /**
     * The latest response page. It is written on the worker thread and read in the UI callback
     * that follows.
     */
    private NewsListBean searchResult;
    private List<NewsListBean.DataBean> newsList;

    private NewsAdapter newsAdapter;

    /**
     * Next page to request. It advances only when a page returns items.
     */
    private int pageIndex = 1;

    /**
     * Mirrors every page appended to the adapter, so a click position picks the matching item.
     */
    private List<NewsListBean.DataBean> resultList = new ArrayList<>();
    public View rootView;
    private String keyword;
    private String title;

    private String categoryName;

    /**
     * The context must be an Activity, because the response callback casts it to reach the UI
     * thread. The keyword passed in starts a search from page 1 at once.
     */
    @SuppressLint("ValidFragment")
    public SearchResultFragment(Context context, String keyword, String categoryName, String title) {
        this.context = context;
        this.keyword = keyword;
        this.title = title;
        this.categoryName = categoryName;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_news_layout, null);
        initViews();
        initList();
        loadSearchResults(this.keyword,1);
    }

    private void initViews() {
        tipView = rootView.findViewById(R.id.tip_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        contentLayout = rootView.findViewById(R.id.fl_content);
        recyclerView = rootView.findViewById(R.id.rv_news);
        loadingLayout = rootView.findViewById(R.id.rl_loading);
        noMessageLayout = rootView.findViewById(R.id.rl_no_message);
        netErrorText = rootView.findViewById(R.id.tv_no_net_text);
        backgroundImage = rootView.findViewById(R.id.img_bg);
        recyclerView.setFocusable(false);
        newsList = new ArrayList<>();


    }

    private void initList() {
        refreshLayout.setDelegate(this);

        // A grid with one span, so results show as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);

        newsAdapter = new NewsAdapter(context, newsList, new RangeListener() {
            @Override
            public void onRange(int position, int direction) {
                // The item is read from resultList, not newsList, because resultList is the list
                // filled with each page here.
                CommonUtils.openNewsItem(context, resultList.get(position), direction);
            }
        });   //adapter填新闻数据
        recyclerView.setAdapter(newsAdapter);


    }

    /**
     * 搜索接口
     * @param keyword     关键字
     * @param isNeedLoadingBar  为1时从第一页重新加载
     */
    public void loadSearchResults(String keyword,int isNeedLoadingBar) {

        // When offline, the placeholder switches to the network error image and text, any active
        // indicator is closed, and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
            loadingLayout.setVisibility(View.GONE);
            noMessageLayout.setVisibility(View.VISIBLE);
            backgroundImage.setImageResource(R.mipmap.img_network_error);
            netErrorText.setText("请检查网络连接是否正常");
            if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                refreshLayout.endRefreshing();
            }
            if (refreshLayout.isLoadingMore()) {
                refreshLayout.endLoadingMore();
            }
            return;
        }


        // The keyword is stored so that refresh and load-more repeat the same search.
        this.keyword = keyword;
        // Any value other than 1 keeps pageIndex, so the next page is fetched. For example,
        // load-more passes 0.
        if (1 == isNeedLoadingBar) {
            this.pageIndex = isNeedLoadingBar;
        }
        final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        try {
            nameValuePairs.add(new NameValuePair("content", DesCipher.encrypt(keyword)));
            nameValuePairs.add(new NameValuePair("pagesIndex", DesCipher.encrypt(pageIndex + "")));
            nameValuePairs.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));
            nameValuePairs.add(new NameValuePair("categoryId", DesCipher.encrypt("6")));


            new Thread(new Runnable() {

                @Override
                public void run() {

                    final String result = ApiClient.postApi("Advert/searchnewslist", nameValuePairs);

                    Base_S_Bean base_s_bean = GsonUtil.fromJson(result, Base_S_Bean.class);


                    searchResult = GsonUtil.fromJson(result, NewsListBean.class);


                    ((Activity) context).runOnUiThread(new Runnable() {


                        @Override
                        public void run() {

                            // A first page clears the mirror list, the backing list and the
                            // adapter before new items are added.
                            if (1 == pageIndex) {
                                resultList.clear();
                                newsList.clear();
                                newsAdapter.clearItems();
                            }

                            if(null!=searchResult.getData()) {
                                resultList.addAll(searchResult.getData());
                                newsAdapter.appendItems(searchResult.getData());
                                if (1 == pageIndex) {
                                    recyclerView.setFocusable(true);
                                    // On a first page the list scrolls back to the top, and the
                                    // placeholder shows when the page is empty.
                                    recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);

                                    if(searchResult.getData().size()==0){
                                        noMessageLayout.setVisibility(View.VISIBLE);
                                        backgroundImage.setImageResource(R.mipmap.img_no_message);
                                        netErrorText.setText("未搜索到结果");
                                    }else {
                                        noMessageLayout.setVisibility(View.GONE);
                                    }
                                }
                            }else {
                                // With no data on a first page, the placeholder shows with
                                // whatever image and text were set last.
                                if (1 == pageIndex) {
                                    noMessageLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            loadingLayout.setVisibility(View.GONE); //结束网络加载动画

                            // An empty page leaves pageIndex unchanged. After page 1 returns 10
                            // items the index is 2, and an empty page 2 keeps it at 2, so the next
                            // load-more asks for page 2 again.
                            if (null != searchResult.getData() && searchResult.getData().size() > 0) {
                                pageIndex++;
                            }

                            if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                refreshLayout.endRefreshing();
                            }
                            if (refreshLayout.isLoadingMore()) {
                                // During load-more, a null or empty page shows the no-more toast
                                // before the footer closes.
                                if(null == searchResult.getData() || searchResult.getData().size()==0){
                                    Toast.makeText(context,  context.getResources().getText(R.string.no_more).toString(),Toast.LENGTH_SHORT).show();
                                }
                                refreshLayout.endLoadingMore();
                            }

                        }
                    });


                }
            }).start();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pageIndex = 1;
        // Passing 1 restarts from the first page with the stored keyword.
        loadSearchResults(this.keyword,1);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        refreshLayout.setIsShowLoadingMoreView(true);
        // Passing 0 continues from pageIndex. Returning true keeps the load-more footer open until
        // the response closes it.
        loadSearchResults(this.keyword,0);

        return true;
    }
}

/*
 * A news list screen for one fixed category, with an advert header shown above the items. It
 * supports pull-to-refresh, load-more paging, a search entry and a retry button for when the
 * device is offline. loadNewsList posts the page request on a worker thread, then parses the
 * response on the UI thread. A first page is finished by loadAdvertHeader, which fetches the
 * header and builds a fresh adapter. Later pages are appended straight to the existing adapter.
 * Both paths share pageIndex, newsListBean and the refresh layout's indicators, and both close
 * those indicators when they finish.
 */
package com.ralnozo.sjtvim.sjtv.exposure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.AdvertHeader;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.hiactivities.adapter.HomeNewsAdapter;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.view.WrapContentLinearLayoutManager;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class AdvertNewsFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private Context context;
    private HomeNewsAdapter newsAdapter;
    public View rootView;
    private BGARefreshLayout refreshLayout;

    private LinearLayout searchLayout;


    /**
     * Backing list for the adapter. It is created either in initAdapter or in the header callback,
     * and in that callback initAdapter runs right after, so a non-null list means an adapter has
     * been built.
     */
    private List<NewsListBean.DataBean> newsList;

    private NewsListBean newsListBean;

    private PowerfulRecyclerView newsRecyclerView;

    /**
     * Next page to request. The value 1 marks a first-page load, which also fetches the advert
     * header. Each successful page adds one: a first load makes it 2, and the next load-more asks
     * for page 2 and leaves it at 3.
     */
    private int pageIndex = 1;

    /**
     * Parsed on the worker thread in loadAdvertHeader, then passed to the adapter built on the UI
     * thread.
     */
    private AdvertHeader advertHeader;

    private LinearLayout dataLayout;
    private LinearLayout noNetworkLayout;
    private Button retryButton;

    /**
     * The context must be an Activity, because every response callback casts it in order to post
     * work to the UI thread. The view is inflated and the first page is requested here, before the
     * fragment is attached.
     */
    @SuppressLint("ValidFragment")
    public AdvertNewsFragment(Context context) {
        this.context = context;
        // Inflated with no parent, so the host takes the view from the public rootView field.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_axposure_layout, null);
        initViews();
        onClick();
        loadNewsList();
    }

    private void initViews() {
        searchLayout = rootView.findViewById(R.id.ll_sch);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        newsRecyclerView = rootView.findViewById(R.id.rv_news);
        newsRecyclerView.setFocusable(false);
        dataLayout = rootView.findViewById(R.id.ll_data);
        noNetworkLayout = rootView.findViewById(R.id.ll_no_network);
        retryButton = rootView.findViewById(R.id.btn_retry);
        refreshLayout.setDelegate(this);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        newsRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);

        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Lets the layout watch the recycler view, so that scrolling to its end triggers
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(newsRecyclerView);
    }

    /**
     * Replaces the adapter on every call, which happens on each first-page load, so a newly
     * fetched header is used. The existing newsList is kept.
     */
    private void initAdapter() {
        if (null == newsList) {
            newsList = new ArrayList<>();
        }
        newsAdapter = new HomeNewsAdapter(context, newsList, advertHeader, new RangeListener() {
            @Override
            public void onRange(int position, int direction) {
                // The position indexes newsList, the same list that was handed to the adapter.
                CommonUtils.openNewsItem(context, newsList.get(position), direction);
            }
        });

        newsRecyclerView.setAdapter(newsAdapter);

    }

    private void onClick() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SchActivity.class);
                // The search screen receives the same category value that the news request sends.
                intent.putExtra("categoryId","6");
                context.startActivity(intent);
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current pageIndex, so a failed load-more asks for the same page
                // again.
                loadNewsList();

            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Reset before the request so that the response is handled as a first page, which clears
        // the list and refetches the header.
        pageIndex = 1;
        loadNewsList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true starts the load-more state, which the response handlers close with
        // endLoadingMore.
        refreshLayout.setIsShowLoadingMoreView(true);
        loadNewsList();

        return true;
    }

    /**
     * Second stage of a first-page load. It runs only after a newslist response with code 10000
     * while pageIndex is 1, so newsListBean already holds that page when the UI part reads it.
     */
    private void loadAdvertHeader() {

        final List<NameValuePair> nameValuePairs = new ArrayList<>();

        try {
            nameValuePairs.add(new NameValuePair("channelId", DesCipher.encrypt("6")));
            nameValuePairs.add(new NameValuePair("terminal", DesCipher.encrypt("2")));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String result = ApiClient.postApi("Advert/AdvertHeader", nameValuePairs);

                    advertHeader = GsonUtil.fromJson(result, AdvertHeader.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A first page replaces the old content. The adapter is cleared only
                            // when newsList exists, and at that point the adapter exists too.
                            if (1 == pageIndex) {
                                if (null != newsList) {
                                    newsList.clear();
                                    newsAdapter.clearData();
                                }
                            }

                            if (null == newsList) {
                                newsList = new ArrayList<>();
                            }


                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    initAdapter();

                                    newsAdapter.addData(newsListBean.getData());

                                    pageIndex++;
                                    if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                        refreshLayout.endRefreshing();
                                    }
                                    // An empty page during load-more shows the no-more toast
                                    // before the footer is closed.
                                    if (refreshLayout.isLoadingMore()) {
                                        if (newsListBean.getData().size() == 0) {
                                            Toast.makeText(context, context.getResources().getText(R.string.no_more).toString(), Toast.LENGTH_SHORT).show();
                                        }
                                        refreshLayout.endLoadingMore();
                                    }
                                }
                            });

                        }
                    });
                }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Closes whichever indicator is active. It is used when a response is empty or carries a
     * failure code.
     */
    private void endRefreshState() {
        if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            refreshLayout.endRefreshing();
        }
        if (refreshLayout.isLoadingMore()) {
            refreshLayout.endLoadingMore();
        }
    }

    /**
     * Shared by the first load, retry, refresh and load-more. Which page is fetched depends only
     * on pageIndex.
     */
    private void loadNewsList() {


        final List<NameValuePair> nameValuePairs = new ArrayList<>();

        try {

            // When offline, the data view is swapped for the no-network view and no request is
            // sent.
            if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {

                dataLayout.setVisibility(View.GONE);
                noNetworkLayout.setVisibility(View.VISIBLE);

                return;
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
            }
            nameValuePairs.add(new NameValuePair("categoryId", DesCipher.encrypt("6")));
            // Page number and size are sent encrypted, like the category. With pageIndex 3, this
            // requests page 3 of 10 items.
            nameValuePairs.add(new NameValuePair("pagesIndex", DesCipher.encrypt("" + pageIndex)));
            nameValuePairs.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));

            new Thread(new Runnable() {
                @Override
                public void run() {


                    final String result = ApiClient.postApi("Advert/newslist", nameValuePairs);

                    ((Activity) context).runOnUiThread(new Runnable() {


                        @Override
                        public void run() {

                            // An empty response only closes the indicators, leaving the list as it
                            // is.
                            if (CommonUtils.isEmptyString(result)) {
                                endRefreshState();
                                return;
                            }

                            Base_S_Bean base_s_bean = GsonUtil.fromJson(result, Base_S_Bean.class);

                            if (null != base_s_bean) {

                                int code = base_s_bean.getCode();
                                // Only code 10000 is handled as success. Other codes close the
                                // indicators, and a null bean does nothing further.
                                if (10000 == code) {
                                    newsListBean = GsonUtil.fromJson(result, NewsListBean.class);
                                    if (1 == pageIndex) {
                                        loadAdvertHeader();
                                    } else {


                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // newsAdapter exists here, because pageIndex goes
                                                // above 1 only after a first page has gone through
                                                // loadAdvertHeader, which builds the adapter.
                                                newsAdapter.addData(newsListBean.getData());

                                                pageIndex++;

                                                if (refreshLayout.isLoadingMore()) {
                                                    if (newsListBean.getData().size() == 0) {
                                                        Toast.makeText(context, context.getResources().getText(R.string.no_more).toString(), Toast.LENGTH_SHORT).show();

                                                    }
                                                    refreshLayout.endLoadingMore();
                                                }
                                            }
                                        });

                                    }
                                } else {
                                    endRefreshState();
                                }
                            }

                        }
                    });
                }

            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}

/*
 * Fetches a paged news list for one category from Advert/newslist on a background thread and shows
 * it in a recycler view. loadNews is the single entry point used by onCreate, the retry button,
 * pull-down refresh and load-more. Only its UI-thread success callback advances pageIndex, clears
 * dataList for page 1 and ends the refresh and load-more states. dataList is the list the adapter
 * is built over, so later pages appear after notifyDataSetChanged. Empty or failed responses go
 * through endLoadingOnUiThread, which hides the indicator and closes any refresh state without
 * touching the data.
 */
package com.ralnozo.sjtvim.bybus;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.bybus.bean.ByBusBean;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.callback.RangeListener;
import com.ralnozo.sjtvim.sjtv.information.adapter.NewsAdapter;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.view.WrapContentLinearLayoutManager;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the news list for one category, taken from the "id" and "title" intent extras;
 * onBGARefreshLayoutBeginRefreshing handles pull-down refresh and onBGARefreshLayoutBeginLoadingMore
 * handles loading the next page.
 */
public class SpecialColumnActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {

    public static int pageCount = 0;

    private LinearLayout emptyLayout;
    private TextView titleView;
    private PowerfulRecyclerView recyclerView;

    private NewsAdapter adapter;
    private NewsListBean newsList;
    private List<NewsListBean.DataBean> dataList;
    private List<ByBusBean> busList = new ArrayList<ByBusBean>();
    private LinearLayout dataLayout;
    private LinearLayout noNetworkLayout;
    private Button retryButton;

    private BGARefreshLayout refreshLayout;
    /**
     * Next page to request: refresh and retry reset it to 1, and only the success callback in
     * loadNews raises it.
     */
    private int pageIndex = 1; // 第一页是1
    private String categoryId;
    private String title;
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle arg0) {

        // initViews must run before initData, which writes the title into titleView and attaches
        // the adapter to recyclerView, and both must run before loadNews, which uses those views.
        super.onCreate(arg0);
        setContentView(R.layout.activity_special_column);

        initViews();

        initData();

        // showLoading needs loadingContainer from initViews; an exception here is only printed and
        // the activity stays open.
        try {
            showLoading();
            loadNews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Per instance, so showLoading and hideLoading act on the views of this activity; initViews
     * must set them before either runs.
     */
    private SmileyLoadingView loadingView;
    private View loadingContainer;

    /**
     * There is no null check here, so calling this before initViews has set the loading views
     * throws NullPointerException.
     */
    public void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    public void hideLoading() {
        loadingContainer.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * Looks up the views and wires their listeners; the refresh layout gets this activity as its
     * delegate and recyclerView as the list it watches for load-more.
     */
    private void initViews() {

        //返回
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = findViewById(R.id.tv_title);
        dataLayout = findViewById(R.id.ll_data);
        noNetworkLayout = findViewById(R.id.ll_no_network);
        retryButton = findViewById(R.id.btn_retry);

        refreshLayout = findViewById(R.id.refresh_layout);

        recyclerView = findViewById(R.id.rv_news);
        recyclerView.setFocusable(false);
        refreshLayout.setDelegate(this);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, WrapContentLinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(this, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);
        // Lets the refresh layout notice when recyclerView reaches its end and call
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);

        // Retry starts again from page 1 with the indicator shown; loadNews hides it on a
        // response, on failure, or at once if the network is still down.
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                pageIndex = 1;
                loadNews();
            }
        });

        loadingView = findViewById(R.id.pb_smiley_loading);
        loadingContainer = findViewById(R.id.pb_view);
        // Tapping the overlay only hides it; the running request continues and its callback still
        // updates the list.
        loadingContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });
        emptyLayout = findViewById(R.id.ll_empty);
    }

    /**
     * Runs from onCreate and again after each page-1 load; each run rereads the intent extras and
     * sets a new NewsAdapter over the same dataList on recyclerView.
     */
    private void initData() {
        categoryId = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        titleView.setText(title);

        // dataList is created only on the first call, so later calls reuse the list that loadNews
        // has just cleared and refilled.
        if (dataList == null) {
            dataList = new ArrayList<NewsListBean.DataBean>();
        }

        adapter = new NewsAdapter(this, dataList, new RangeListener() {

            @Override
            public void onRange(int position, int imageMode) {
                // Items whose getIsLink() is 0 ignore taps; any other value opens the item with
                // the imageMode the adapter passes.
                if (dataList.get(position).getIsLink() == 0) {
                    return;
                }

                CommonUtils.openNewsItem(getApplicationContext(), dataList.get(position), imageMode);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Pull-down always restarts at page 1; the page-1 branch of loadNews' callback then clears
     * dataList and ends the refreshing state.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        try {
            pageIndex = 1;
            loadNews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning true tells the layout that load-more is under way; the success callback or
        // endLoadingOnUiThread later calls endLoadingMore.
        refreshLayout.setIsShowLoadingMoreView(true);
        loadNews();
        return true;
    }

    private void loadNews() {

        // With no network the data area is swapped for noNetworkLayout and no request is made.
        if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
            dataLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
            hideLoading();
            return;
        }

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // requestPage fixes the page for this request, so the callback decides on clearing and on
        // the next page from what was asked, even if pageIndex has changed in the meantime.
        final int requestPage = pageIndex;
        // started becomes true only after the thread has started; the finally block uses it to
        // hide the indicator when building the parameters or starting the thread threw.
        boolean started = false;
        try {
            try {
                // Each parameter value goes through DesCipher.encrypt, and the page size is fixed
                // at 10.
                params.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));
                params.add(new NameValuePair("pagesIndex", DesCipher.encrypt(requestPage + "")));
                params.add(new NameValuePair("pageSize", DesCipher.encrypt("10")));

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // Runs on the worker thread; an empty result ends loading and leaves
                        // dataList and pageIndex unchanged.
                        String result = ApiClient.postApi("Advert/newslist", params);
                        if (CommonUtils.isEmptyString(result)) {
                            endLoadingOnUiThread();
                            return;
                        }

                        Base_S_Bean baseBean = GsonUtil.fromJson(result, Base_S_Bean.class);
                        // Only code 10000 counts as success; the same JSON is then parsed a second
                        // time as NewsListBean.
                        if (baseBean != null && 10000 == baseBean.getCode()) {
                            newsList = GsonUtil.fromJson(result, NewsListBean.class);
                            // loaded captures this response for the UI runnable, because the
                            // newsList field can be overwritten by a later request before the
                            // runnable runs.
                            final NewsListBean loaded = newsList;

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (1 == requestPage) {
                                        // 第一次加载，先清空数据
                                        dataList.clear();
                                        adapter.clearItems();
                                    }

                                    if (dataList == null) {
                                        dataList = new ArrayList<NewsListBean.DataBean>();
                                    }

                                    // A response without a data array adds nothing but still
                                    // counts as a success, so pageIndex advances anyway.
                                    if (loaded != null && loaded.getData() != null) {
                                        dataList.addAll(loaded.getData());
                                    }

                                    // The first page rebuilds the adapter and scrolls to the top.
                                    // Later pages are already in dataList, the adapter's own list.
                                    if (1 == requestPage) {
                                        initData();
                                        recyclerView.setFocusable(true);
                                        recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                    // The empty view follows the adapter's count, so a page-1
                                    // response with no items shows emptyLayout.
                                    if (adapter.getItemCount() > 0) {
                                        emptyLayout.setVisibility(View.GONE);
                                    } else {
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    }

                                    // pageIndex advances only after a successful response. For
                                    // example, once page 1 has loaded it is 2, so the next
                                    // onBGARefreshLayoutBeginLoadingMore asks for page 2.
                                    pageIndex = requestPage + 1;
                                    hideLoading();

                                    // 加载完毕，让刷新头部消失
                                    if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
                                        refreshLayout.endRefreshing();
                                    }

                                    // During load-more an empty page ends the spinner and shows
                                    // the no_more toast, but pageIndex still advances: if page 3
                                    // comes back empty, the next load-more asks for page 4.
                                    if (refreshLayout.isLoadingMore()) {
                                        refreshLayout.endLoadingMore();

                                        if (loaded == null || loaded.getData() == null || loaded.getData().size() == 0) {
                                            Toast.makeText(getApplicationContext(), getResources().getText(R.string.no_more).toString(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } else {
                            endLoadingOnUiThread();
                        }

                    }
                }).start();
                started = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {

            // This hides the indicator only when the request thread could not be started;
            // otherwise the response handling hides it.
            if (!started) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
            }

        }
    }

    /**
     * Failure path that runs on the UI thread: it hides the indicator and closes refresh or
     * load-more but leaves pageIndex as it was, so the next attempt asks for the same page.
     */
    private void endLoadingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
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

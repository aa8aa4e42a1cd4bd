/*
 * Shows a paged, pull-to-refresh grid of TV entries for one dimension, two per row, fetched from
 * "/Watch/WatchTVs" with DES-encrypted parameters and appended to a list that begins with a
 * placeholder entry. The constructor inflates the layout, wires the refresh layout and starts the
 * first load. Pull-down resets to page 1. Pull-up asks for the next page while the server total
 * exceeds the loaded count and no load-more is outstanding. Only the load-more path sets the
 * isLoading flag, and any response clears it. openTvDetail fetches one entry by id, including its
 * summary text, and opens the detail screen through the shared static context.
 */
package com.ralnozo.sjtvim.sjtv.channel.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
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
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.channel.SchChannelResultActivity;
import com.ralnozo.sjtvim.sjtv.channel.WatchTvDetailActivity;
import com.ralnozo.sjtvim.sjtv.channel.adapter.WatchTvAdapter;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ValidFragment lint check is suppressed because the only constructor takes arguments.
 */
@SuppressLint("ValidFragment")
public class TvListFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * This field is static so that the static openTvDetail can use it. Each new instance
     * overwrites it.
     */
    private static Context context;
    /**
     * The root view is inflated in the constructor with no parent, before any fragment lifecycle
     * callback runs.
     */
    public View rootView;
    private LinearLayout emptyLayout;
    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;
    private WatchTvAdapter adapter;
    /**
     * Index 0 always holds an empty placeholder LiveEntity, so the number of real items is size()
     * - 1.
     */
    private List<LiveEntity> entities = new ArrayList<>();
    /**
     * This is the 1-based page number sent to the server. An error code from the server steps it
     * back by one.
     */
    private int pageIndex = 1;
    /**
     * This holds the item count from the last successful response. It is compared with size() - 1
     * to decide whether to load more.
     */
    private int total = 0;
    /**
     * Only onBGARefreshLayoutBeginLoadingMore sets this flag. The first load and pull-down refresh
     * never set it, and every response clears it.
     */
    private boolean isLoading = false;
    private String dimension;

    @SuppressLint("ValidFragment")
    public TvListFragment(Context context, String dimension) {
        this.context = context;
        this.dimension = dimension;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_live_layout, null);
        initViews();
        initData();
    }

    private void initViews() {
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        recyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_video);

        // 为BGARefreshLayout设置代理
        refreshLayout.setDelegate(this);

        // 设置下拉刷新和上拉加载更多的风格
        recyclerView.setLayoutManager(new GridLayoutManager(context,1));
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        // This lets the refresh layout follow this RecyclerView's scrolling so that it can trigger
        // load-more.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);

        adapter = new WatchTvAdapter(context,0);

        // The grid has two columns. Positions the adapter reports as banners span both, and every
        // other item takes one, giving two tiles per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isBannerPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The placeholder is added before the first fetch so that fetched items start at index 1.
     * hideLoading is called from the response handler's finally block.
     */
    private void initData() {
        try{
            // 第一项为占位项
            entities.add(new LiveEntity());
            SchChannelResultActivity.showLoading();
            loadData();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 下拉刷新
     * @param refreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // This acts only while the layout reports REFRESHING.
        if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            if(NetworkUtil.isNetworkAvailable(context)){
                try{
                    // Reset the page, clear the list and restore the placeholder before reloading.
                    // No sequence check exists, so a load-more response still pending will append
                    // to the new list when it arrives.
                    pageIndex = 1;
                    entities.clear();
                    entities.add(new LiveEntity());
                    loadData();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }else{
                // With no network, the tip is shown and the current list is kept.
                tipView.show();
            }
            // Refreshing ends straight away, before the response arrives.
            refreshLayout.endRefreshing();
        }

    }

    /**
     * 上拉加载更多
     * @param refreshLayout
     */
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Example: total 15 with the placeholder plus 10 items gives size 11, and 15 > 10, so page
        // 2 loads. After its 5 items, 15 > 15 is false and loading stops.
        if(!isLoading && total>entities.size()-1){
            try{
                ++pageIndex;
                // The flag is set before the request so that a second pull-up during the request
                // is ignored. It is reset in the catch block if loadData throws before the request
                // is sent.
                isLoading = true;
                loadData();
            }catch(Exception ex){
                isLoading = false;
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Page number, a fixed page size of 10 and the dimension are each DES-encrypted before they
     * are sent as form parameters.
     */
    public void loadData() throws Exception{

        String pagesIndex = DesCipher.encrypt(pageIndex+"");
        String pageSize = DesCipher.encrypt("10");
        String categoryId = DesCipher.encrypt(dimension);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("pagesIndex",pagesIndex));
        params.add(new NameValuePair("pageSize",pageSize));
        params.add(new NameValuePair("dimension",categoryId));
        // The page is captured so that a rollback targets the page this request asked for.
        final int page = pageIndex;
        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String str) {
                // This is cleared for any response, including an empty one. An empty response
                // leaves the list, pageIndex and the loading indicator unchanged.
                isLoading = false;
                if(!TextUtils.isEmpty(str)){
                    try{
                        JSONObject dataObj = new JSONObject(str);
                        int dataCode = dataObj.getInt("code");
                        if(dataCode==10000){
                            JSONObject data = dataObj.getJSONObject("data");
                            total = data.getInt("total");
                            // Entries are read from the tvs array. Unlike the detail call, sortId
                            // is not read here.
                            JSONArray itemArray = data.getJSONArray("tvs");
                            if(itemArray.length()>0){
                                for(int i=0;i<itemArray.length();i++){
                                    LiveEntity entity = new LiveEntity();
                                    JSONObject itemObject = itemArray.getJSONObject(i);
                                    entity.setId(itemObject.getInt("id"));
                                    entity.setName(itemObject.getString("title"));
                                    entity.setWatchCount(itemObject.getString("click"));
                                    // imgUrl holds a JSON array encoded as a string. The first
                                    // element's fileurl becomes the cover, and an empty array
                                    // leaves the cover unset.
                                    JSONArray imgArray = new JSONArray(itemObject.getString("imgUrl"));
                                    if(imgArray.length()>0){
                                        JSONObject img = imgArray.getJSONObject(0);
                                        entity.setCoverUrl(img.getString("fileurl"));
                                    }
                                    // Items are appended one by one, so a parse failure partway
                                    // through keeps the items already added from this page.
                                    entities.add(entity);
                                }
                            }
                        }else{
                            // A failed page is asked for again by the next load-more.
                            if(page > 1) pageIndex = page - 1;
                            String dataMsg = dataObj.getString("msg");
                            Toast.makeText(context,dataMsg, Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e){
                        // pageIndex is not rolled back here, so after a parse failure the next
                        // load-more asks for the page after this one.
                        e.printStackTrace();
                    }finally {
                        // This runs after success, an error code or a parse failure. size() > 1
                        // means at least one real item besides the placeholder, which hides the
                        // empty view.
                        SchChannelResultActivity.hideLoading();
                        adapter.setLiveList(entities);
                        adapter.notifyDataSetChanged();
                        if(entities.size()>1) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }).execute("/Watch/WatchTVs",params);
    }

    /**
     * This is static and depends on the static context set by the latest constructor. The loading
     * indicator is shown even when entity is null, and in that case no request follows.
     */
    public static void openTvDetail(final LiveEntity entity) throws Exception{
        SchChannelResultActivity.showLoading();
        if(entity!=null){
            String id = DesCipher.encrypt(entity.getId()+"");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new NameValuePair("id",id));
            new FormRequestTask(new ResultCallback() {
                @Override
                public void setRequestResult(String str) {
                    try{
                        if(!TextUtils.isEmpty(str)){
                            JSONObject dataObj = new JSONObject(str);
                            int dataCode = dataObj.getInt("code");
                            if(dataCode==10000){
                                JSONObject itemObject = dataObj.getJSONObject("data");
                                LiveEntity entity = new LiveEntity();
                                entity.setId(itemObject.getInt("id"));
                                entity.setName(itemObject.getString("title"));
                                // The title fills both the name and the room name.
                                entity.setRoomName(itemObject.getString("title"));
                                entity.setUrl(itemObject.getString("linkUrl"));
                                // The zhaiYao field is stored as the entity's content.
                                entity.setContent(itemObject.getString("zhaiYao"));
                                entity.setAuthor(itemObject.getString("author"));
                                JSONArray imgArray = new JSONArray(itemObject.getString("imgUrl"));
                                if(imgArray.length()>0){
                                    JSONObject img = imgArray.getJSONObject(0);
                                    entity.setCoverUrl(img.getString("fileurl"));
                                }
                                Intent intent = new Intent(context, WatchTvDetailActivity.class);
                                // Passing the entity as an extra requires LiveEntity to be
                                // Serializable or Parcelable.
                                intent.putExtra("entity", entity);
                                context.startActivity(intent);
                            }else{
                                String dataMsg = dataObj.getString("msg");
                                Toast.makeText(context,dataMsg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (JSONException e){
                        // Only JSONException is caught here. The finally block hides the loading
                        // indicator in every case.
                        e.printStackTrace();
                    }finally{
                        SchChannelResultActivity.hideLoading();
                    }
                }
            }).execute("/Watch/WatchTVsDetailById",params);
        }
    }
}

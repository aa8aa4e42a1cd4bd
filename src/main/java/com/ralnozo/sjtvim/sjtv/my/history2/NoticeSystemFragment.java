/*
 * Shows the logged-in user's system notices in a pull-to-refresh list and acts on them. The
 * constructor inflates the layout, wires the views and the adapter in initViews, then calls
 * loadData. loadData posts encrypted paging and login fields and, on a good reply, puts the parsed
 * notices into the messages list on the UI thread. That list is handed to NoticeAdapter and is
 * what item clicks, long-click deletion and the select-all check read. The hosting context must be
 * a NoticeListActivity, because load replies and select-all cast to it to update its right text
 * view and selection.
 */
package com.ralnozo.sjtvim.sjtv.my.history2;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.bean.NoticeMessageBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.PositionListener;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.my.MyKnockOutActivity;
import com.ralnozo.sjtvim.sjtv.my.NoticeListActivity;
import com.ralnozo.sjtvim.sjtv.my.NoticeMeaageActivity;
import com.ralnozo.sjtvim.sjtv.my.history.NoticeAdapter;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog2;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class NoticeSystemFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    public View rootView;
    private Context context;
    private TipView tipView;
    private BGARefreshLayout refreshLayout;
    private FrameLayout contentLayout;
    private PowerfulRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    /**
     * Holds the notices currently shown, with each entry matching the adapter position of the same
     * index. Clicks and long clicks index into it directly, so it must be updated before the
     * adapter is notified.
     */
    private List<NoticeMessageBean> messages;
    private NoticeAdapter adapter;
    /**
     * Sent as pagesIndex. Only a pull-to-refresh assigns it, always back to 1, so every request
     * asks for the first page.
     */
    private int pageIndex = 1;
    /**
     * Taken from data.count of each reply whose code is 10000.
     */
    private int total;
    /**
     * Per instance, so hideLoading() acts on the views of this fragment.
     */
    private SmileyLoadingView loadingView;
    private View pbView;  //白屏遮罩

    /**
     * Builds the view hierarchy at construction time with no parent, so rootView is ready as soon
     * as the constructor returns. initViews must run before loadData, because loadData clears
     * messages and touches views that initViews assigns.
     */
    @SuppressLint("ValidFragment")
    public NoticeSystemFragment(Context context, String param) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_notice_system, null);
        initViews();
        loadData();

    }

    private void initViews() {
        tipView = (TipView) rootView.findViewById(R.id.tip_view);
        refreshLayout = (BGARefreshLayout) rootView.findViewById(R.id.refresh_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
        recyclerView = (PowerfulRecyclerView) rootView.findViewById(R.id.rv_notice_system);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout);
        loadingView = (SmileyLoadingView) rootView.findViewById(R.id.pb_smiley_loading);
        pbView = rootView.findViewById(R.id.pb_view);
        // Tapping the mask hides it and stops the loading animation, so the user can dismiss the
        // cover early.
        pbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               hideLoading();
            }
        });
        refreshLayout.setDelegate(this);
        // A grid with one column lays the notices out as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder refreshViewHolder = new com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder(context, true);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        // Lets the refresh layout watch this recycler view for reaching the end.
        // onBGARefreshLayoutBeginLoadingMore answers false, so no further page is requested.
        refreshLayout.shouldHandleRecyclerViewLoadingMore(recyclerView);

        messages = new ArrayList<>();
        adapter = new NoticeAdapter(context, messages, new PositionListener() {
            @Override
            public void onPosition(int position) {
                // Clicks do anything only while a login is stored. With no login, the tap neither
                // marks the notice as read nor navigates.
                if (CommonUtils.loadLoginInfo(context)) {
                    try {
                        // The id is sent as text. Any failure while building that request is
                        // caught here, so the navigation below still runs.
                        markAsRead(messages.get(position).getId() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int type = messages.get(position).getType();
                    String linkUrl = messages.get(position).getLinkUrl();
                    // The notice type picks the target. Types 0 and 1 open the detail page with
                    // the notice's url and type, 2 enters a live room, and 3 opens
                    // MyKnockOutActivity. Any other type only marks the notice as read.
                    switch (type) {
                        case 0:
                        case 1:
                            //点击消息跳转至消息详情页
                            Intent intent = new Intent(context, NoticeMeaageActivity.class);
                            intent.putExtra("url", messages.get(position).getLinkUrl());
                            intent.putExtra("type", messages.get(position).getType());
                            context.startActivity(intent);
                            break;
                        case 2:
                            //点击消息跳转至对应直播
                            try {
                                // linkUrl must hold a numeric live id and a user id separated by a
                                // comma. For example, "25,abc" enters live 25 of user "abc". A
                                // missing comma or a non-numeric id throws, is caught, and nothing
                                // opens.
                                String[] split = linkUrl.split(",");
                                LiveEntity liveEntity = new LiveEntity();
                                liveEntity.setId(Integer.parseInt(split[0]));
                                liveEntity.setUserId(split[1]);
                                LiveFragment.enterLive(context, liveEntity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            //点击消息跳转至我的红人擂台
                            intent = new Intent(context, MyKnockOutActivity.class);
                            context.startActivity(intent);
                            break;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(new NoticeAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                // The same dialog is dismissed whichever button is pressed.
                ConfirmDialog2.showConfirmDialog(context, 18.0F, "您确定要删除这条信息吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter != null) {
                            try {
                                // The notice is read before removal so its id is still available
                                // for the adapter's delete call after the list has shrunk. The
                                // local list and the view update first, then the adapter is asked
                                // to delete by that id.
                                NoticeMessageBean notice = messages.get(position);
                                messages.remove(position);
                                adapter.notifyDataSetChanged();
                                adapter.deleteNoticesByIds("" + notice.getId());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ConfirmDialog2.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog2.dismissDialog();
                    }
                });
            }
        });
    }

    /**
     * Undoes the white mask and the smiley animation. The mask click and any outside caller use
     * this.
     */
    public void hideLoading(){
        pbView.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * Shows the empty layout once the adapter has deleted the last notice.
     */
    public void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 删除选中的信息
     */
    public void deleteSelected() {
        // Nothing is deleted without a selection. With none, a short toast asks the user to pick
        // notices, and no dialog appears.
        if (adapter.getSelectedNotices().size() > 0) {
            ConfirmDialog2.showConfirmDialog(context, 18.0F, "您确定要删除所选信息吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter != null) {
                        // The adapter carries out the deletion of what it has marked as selected;
                        // this fragment only confirms first.
                        adapter.deleteSelectedNotices();
                    }
                    ConfirmDialog2.dismissDialog();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog2.dismissDialog();
                }
            });
        } else {
            Toast.makeText(context, "请选择要删除的信息", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 全选或者反选
     */
    public void toggleSelectAll() {
        if (adapter != null) {
            // The toggle compares counts. With 5 notices and 5 selected it clears the selection;
            // with 3 of 5 selected it selects all. An empty list with nothing selected counts as
            // all selected, so it clears. The activity is told each time, so its own selection
            // state follows the adapter's.
            if (messages.size() == adapter.getSelectedNotices().size()) {
                adapter.clearSelection();
                ((NoticeListActivity)context).clearSelection();
            } else {
                adapter.selectAllNotices();
                ((NoticeListActivity)context).selectAll();
            }
        }
    }

    /**
     * 设置编辑模式
     *
     * @param isEditMode
     */
    public void setEditMode(boolean isEditMode) {
        if (adapter != null) {
            // Passed straight to the adapter, which decides how the rows change in edit mode.
            adapter.setEditMode(isEditMode);
        }
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Acts only while the layout reports REFRESHING, so other calls to this delegate are
        // ignored.
        if (refreshLayout.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.REFRESHING) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                try {
                    // Goes back to the first page and empties the list before reloading, so the
                    // reply replaces the list instead of adding to it.
                    pageIndex = 1;
                    messages.clear();
                    loadData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no network, the tip view is shown and no request is made.
                tipView.show();
            }
            // The refresh indicator ends right after the request starts. loadData only sends the
            // request, so its reply arrives later.
            refreshLayout.endRefreshing();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false tells the layout there is nothing more to load. One request already asks
        // for up to 1000 notices.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void loadData() {
        // Sends one form POST and fills the list from its reply. The request data needs the stored
        // login, so calling this without one throws. That exception is caught at the end, printed,
        // and no request goes out.
        List<NameValuePair> list = new ArrayList<>();
        messages.clear();
        try {
            // Each form value is encrypted on its own with DesCipher before it is added.
            list.add(new NameValuePair("pagesIndex", DesCipher.encrypt(pageIndex + "")));
            // A fixed page size of 1000 fetches all notices, up to that many, in one page.
            list.add(new NameValuePair("pageSize", DesCipher.encrypt("1000")));
            list.add(new NameValuePair("userId", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            list.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
            list.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
            HttpHelper.postForm(context, "https://api.service.example/user/systemMessage", list, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure the tip is shown. If nothing is listed yet, the
                    // activity's right text view is hidden and the empty layout shown.
                    tipView.show();
                    if (messages.isEmpty()) {
                        ((NoticeListActivity) context).rightTextView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onResponse(Call call, String result, int code) {
                    // Only an HTTP code of 10000 with a non-empty body is handled. Any other reply
                    // leaves the list and views as they were.
                    if(10000==code&&!TextUtils.isEmpty(result)) {
                        final List<NoticeMessageBean> loaded = new ArrayList<>();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int replyCode = jsonObject.getInt("code");
                            if (replyCode == 10000) {
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // count and Details sit under the reply's data object. A missing
                                // key throws, which is caught below, and the list then shows
                                // nothing.
                                total = dataObj.getInt("count");
                                JSONArray array = dataObj.getJSONArray("Details");
                                if (array.length() > 0) {
                                    // Every field is read with a getter that throws when the key
                                    // is missing. If the third item lacks num, the first two are
                                    // kept in loaded and still shown, and the rest are dropped.
                                    for (int i = 0; i < array.length(); i++) {
                                        NoticeMessageBean notice = new NoticeMessageBean();
                                        JSONObject object = array.getJSONObject(i);
                                        notice.setId(object.getInt("id"));
                                        notice.setTitle(object.getString("title"));
                                        notice.setContents(object.getString("contents"));
                                        notice.setImgUrl(object.getString("imgUrl"));
                                        notice.setLinkUrl(object.getString("linkUrl"));
                                        notice.setAddtime(object.getString("addtime"));
                                        notice.setAddtimestr(object.getString("addtimestr"));
                                        notice.setType(object.getInt("type"));
                                        notice.setNum(object.getInt("num"));
                                        loaded.add(notice);
                                    }
                                }
                            } else {
                                // A reply code other than 10000 shows the server's msg as a toast.
                                // loaded stays empty, so the empty layout appears.
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs after success, after a server error message, and
                                    // after a parse failure alike. On an empty list, the
                                    // activity's right text view is hidden and the empty layout is
                                    // shown. Only this reply's items are kept, so overlapping loads add none twice.
                                    messages.clear();
                                    messages.addAll(loaded);
                                    if (messages.isEmpty()) {
                                        ((NoticeListActivity) context).rightTextView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        ((NoticeListActivity) context).rightTextView.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                    }
                                    // The adapter is given the refreshed list and then redrawn.
                                    adapter.setNotices(messages);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reports one notice as read for the logged-in user, with both ids encrypted the same way as
     * in loadData. It throws if the login data is missing or encryption fails, which the item
     * click catches.
     */
    private void markAsRead(String id) throws Exception {
        String msgId = DesCipher.encrypt(id);
        String userId = DesCipher.encrypt(AppState.loginInfo.getData().getId() + "");
        List<NameValuePair> list = new ArrayList<>();
        list.add(new NameValuePair("Announcementid", msgId));
        list.add(new NameValuePair("userid", userId));
        FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                // An empty result is ignored. Otherwise the reply is only parsed for its code,
                // nothing shown here changes with the outcome, and bad JSON is printed.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg = "";
                        if (code == 10000) {

                        } else {
                            msg = jsonObject.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Sent as a relative path through FormRequestTask, unlike the full URL used by loadData.
        requestTask.execute("/user/addAnnuse", list);
    }


}

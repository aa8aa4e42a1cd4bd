/*
 * Search entry screen: on creation it opens the local history store and requests hot anchors, hot
 * tags and the user's saved search records from the server, then fills three tag layouts from
 * them. Submitting a query from the keyboard saves it to the local comma-separated history and
 * records it on the server when logged in. It then opens SchChannelResultActivity with the text
 * under the "searchContent" extra and finishes this screen. The three lists are fields handed by
 * reference to the tag adapters, so the adapters show whatever the last requestHotData call put in
 * them. Clearing history wipes the local store and then reloads everything through requestHotData.
 */
package com.ralnozo.sjtvim.sjtv.channel;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchChannelActivity extends BaseActivity {
    private TextView cancelText;    // 取消按钮
    private EditText searchInput;   // 输入框
    private TagFlowLayout historyLayout;    // 历史搜索
    private TagFlowLayout anchorLayout; // 热门主播
    private TagFlowLayout classificationLayout; // 热门标签
    private ImageView deleteHistoryIcon;    // 删除历史数据
    /**
     * Preferences store named "SearchSP". Its "history" key holds the local search history as one
     * comma-separated string, newest first. SchChannelResultActivity opens the same store name, so
     * both screens share that history.
     */
    private PrefsStore searchPrefs; // 历史搜索SP集合
    private List<String> tempList = new ArrayList<>();  // 临时数据
    /**
     * Filled by requestHotData, either from the server's recordList or, when that is null, from
     * loadHistory. The same list object is given to HistoryAdapter, so clearing it also clears the
     * adapter's data.
     */
    private List<String> historyList = new ArrayList<>();   // 历史搜索集合
    /**
     * anchorList and hotTypeList are rebuilt on each requestHotData call and passed by reference
     * to their adapters, whose click handlers read them by position.
     */
    private List<String> anchorList = new ArrayList<>();    // 热门主播集合
    private List<String> hotTypeList = new ArrayList<>();   // 热门标签集合
    private HistoryAdapter historyAdapter;    // 历史搜索Adapter
    private AnchorAdapter anchorAdapter;    // 主播推荐Adapter
    private HotTypeAdapter hotTypeAdapter; // 热门标签Adapter

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here: initViews must bind the views first, because the request started in
        // initSearchData ends by setting adapters on the tag layouts, and onClick attaches
        // listeners to the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_channel);
        initViews();
        initSearchData();
        onClick();
    }

    /**
     * 初始化搜索数据
     */
    private void initSearchData() {
        // Must exist before requestHotData, because its callback may fall back to loadHistory,
        // which reads this store.
        searchPrefs = new PrefsStore(this, "SearchSP");
        try {
            // Exceptions from encryption or request setup are only printed. A failure at this
            // point means the request callback never runs, so the layouts get no adapters.
            requestHotData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        cancelText = (TextView) findViewById(R.id.tv_sch);
        searchInput = (EditText) findViewById(R.id.edt_sch);
        anchorLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_anchor); // 节目推荐
        historyLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_history); // 历史搜索
        classificationLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_classification); // 热门标签
        deleteHistoryIcon = (ImageView) findViewById(R.id.img_delete_history);
    }

    /**
     * 控件数据绑定
     */
    private void onClick() {
        // 取消按钮
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for other actions
                // lets the EditText apply its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchContent = searchInput.getText().toString().trim();
                    // Non-empty text is stored locally first. When logged in, navigation waits for
                    // addSearchRecord's callback; otherwise the result screen opens at once. Empty
                    // text skips history and opens the result screen with an empty query.
                    if (!TextUtils.isEmpty(searchContent)) {
                        try {
                            saveHistory(searchContent); // 添加历史数据
                            if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                                // 再添加到后台
                                addSearchRecord(searchContent);
                            } else {
                                // 未登录,直接进行搜索
                                Intent intent = new Intent(SchChannelActivity.this, SchChannelResultActivity.class);
                                intent.putExtra("searchContent", searchContent);
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(SchChannelActivity.this, SchChannelResultActivity.class);
                        intent.putExtra("searchContent", searchContent);
                        startActivity(intent);
                        finish();
                    }
                    // Reached on every branch of the search action, so the soft keyboard is hidden
                    // whichever path was taken.
                    searchInput.requestFocus();
                    KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
                    return true;
                }
                return false;
            }
        });

        // 删除历史记录
        deleteHistoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Local history is wiped in every case. For logged-in users the server records
                    // are also deleted, and the list is reloaded in that request's callback.
                    // Otherwise the list is cleared and reloaded from the server right away, and
                    // the login screen is opened.
                    searchPrefs.clear();
                    if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                        deleteSearchRecord();
                    } else {
                        historyAdapter.clearAndReload();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存本地搜索记录
     */
    private void saveHistory(String searchContent) {
        // Prepends the query to the stored comma-separated string unless an identical entry
        // already exists. Example: stored "tv,news" with query "radio" becomes "radio,tv,news",
        // while query "news" leaves it unchanged. Existing entries keep their place, so repeating
        // a search does not move it to the front.
        boolean isExist = false;
        String saveStr = searchPrefs.getString("history");
        if (!TextUtils.isEmpty(saveStr)) {
            String[] strings = saveStr.split(",");
            for (String string : strings) {
                if (TextUtils.equals(string, searchContent)) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist) {
            String str = searchContent + "," + saveStr;
            searchPrefs.putString("history", str);
        }
    }

    /**
     * 读取历史记录
     */
    private void loadHistory() {
        // Appends to historyList without clearing it; requestHotData clears the list before the
        // request. Only split positions 0 to 9 are considered, and empty pieces are skipped, so
        // fewer than ten entries may appear. Example: "a,,b" yields "a" and "b". String.split
        // drops trailing empty strings, so a trailing comma adds no entry.
        String str = searchPrefs.getString("history");
        if (!TextUtils.isEmpty(str)) {
            String[] strings = str.split(",");
            for (int i = 0; i < strings.length; i++) {
                if (!TextUtils.isEmpty(strings[i])) {
                    if (i < 10) {
                        // 最多只显示最近的10条
                        historyList.add(strings[i]);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 热门关键词
     */
    private void requestHotData() throws Exception {
        // Clearing first matters because these lists are shared with the current adapters and
        // loadHistory only appends. Without it, a reload would duplicate entries.
        historyList.clear();
        anchorList.clear();
        hotTypeList.clear();
        // Without a login the request is still sent, using user id "0" and an empty token. Each
        // parameter goes through DesCipher.encrypt.
        String encryptUserId = DesCipher.encrypt(AppState.loginInfo == null ? "0" : "" + AppState.loginInfo.getData().getId());
        String encryptToken = DesCipher.encrypt(AppState.loginInfo == null ? "" : AppState.loginInfo.getData().getToken());
        String encryptIsPhone = DesCipher.encrypt("1");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", encryptUserId));
        params.add(new NameValuePair("token", encryptToken));
        params.add(new NameValuePair("isPhone", encryptIsPhone));

        FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        // Code 10000 fills all three lists. Code 10003 drops the stored user prefs
                        // and AppState.loginInfo and leaves the lists empty. Any other code shows
                        // the server's msg as a toast.
                        int code = object.getInt("code");
                        if (code == 10000) {
                            JSONObject dataObj = object.getJSONObject("data");
                            JSONArray hotLiveList = dataObj.getJSONArray("hotlivelist");
                            if (hotLiveList.length() > 0) {
                                for (int i = 0; i < hotLiveList.length(); i++) {
                                    JSONObject hotObj = hotLiveList.getJSONObject(i);
                                    String hotAnchorName = hotObj.getString("nickname");
                                    anchorList.add(hotAnchorName);
                                }
                            }
                            // This local array shadows the hotTypeList field, which is why the
                            // field is reached through SchChannelActivity.this below.
                            JSONArray hotTypeList = dataObj.getJSONArray("hottypelist");
                            if (hotTypeList.length() > 0) {
                                for (int i = 0; i < hotTypeList.length(); i++) {
                                    JSONObject typeObj = hotTypeList.getJSONObject(i);
                                    String typeStr = typeObj.getString("name");
                                    SchChannelActivity.this.hotTypeList.add(typeStr);
                                }
                            }
                            // Android's org.json getString returns the text "null" when the JSON
                            // value is null. That is how a missing server history is detected, and
                            // in that case the local store is used instead.
                            String recordlist = dataObj.getString("recordList");
                            if (TextUtils.equals(recordlist, "null")) {
                                // 后台无记录时读取本地历史
                                loadHistory();
                            } else {
                                JSONArray recordList = dataObj.getJSONArray("recordList");
                                if (recordList.length() > 0) {
                                    for (int i = 0; i < recordList.length(); i++) {
                                        JSONObject recordObj = recordList.getJSONObject(i);
                                        String soeTitle = recordObj.getString("soeTitle");
                                        historyList.add(soeTitle);
                                    }
                                }
                            }
                        } else if (code == 10003) {
                            PrefsUtil.clearUserPrefs(getApplicationContext());
                            AppState.loginInfo = null;
                        } else {
                            String msg = object.getString("msg");
                            showToastOnActivity(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even after a parse error or a non-success code, so the layouts always
                    // get adapters over whatever the lists hold, possibly nothing. New adapter
                    // instances are created on each call, and historyAdapter is assigned only
                    // here, so the delete handler needs this callback to have run first.
                    historyAdapter = new HistoryAdapter(historyList);
                    historyLayout.setAdapter(historyAdapter);
                    anchorAdapter = new AnchorAdapter(anchorList);
                    anchorLayout.setAdapter(anchorAdapter);
                    hotTypeAdapter = new HotTypeAdapter(hotTypeList);
                    classificationLayout.setAdapter(hotTypeAdapter);
                }
            }
        });
        requestTask.execute("/LiveBroadcast/searchLiveList", params);
    }

    /**
     * 主播推荐适配器
     */
    public class AnchorAdapter extends TagAdapter {
        private List<String> items;

        public AnchorAdapter(List<String> items) {
            super(items);
            this.items = items;
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            View view = LayoutInflater.from(SchChannelActivity.this).inflate(R.layout.item_sch_hot_layout, null);
            ImageView iconImg = (ImageView) view.findViewById(R.id.img_icon);
            TextView hotText = (TextView) view.findViewById(R.id.tv_hot);
            hotText.setText(items.get(position));
            // Only the first two anchors, positions 0 and 1, make the icon visible; other items
            // keep the layout's default visibility.
            if (2 > position) {
                iconImg.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Resetting selectedIndex makes the result screen open on its first tab,
                    // because SchChannelResultActivity.setupPages jumps to AppState.selectedIndex.
                    AppState.selectedIndex = 0;
                    Intent intent = new Intent(getApplicationContext(), SchChannelResultActivity.class);
                    // Reads the anchorList field, which is the same list object as items, so
                    // position indexes match the displayed text.
                    intent.putExtra("searchContent", anchorList.get(position));
                    startActivity(intent);
                    finish();
                }
            });
            return view;
        }
    }

    /**
     * 历史搜索适配器
     */
    public class HistoryAdapter extends TagAdapter {
        private List<String> items = new ArrayList<>();

        public HistoryAdapter(List<String> items) {
            super(items);
            this.items = items;
        }

        /**
         * Clears the shared list (historyList) and then refetches all three lists. The request
         * callback assigns a fresh HistoryAdapter to the field and the layout, replacing this
         * instance.
         */
        public void clearAndReload() throws Exception {
            this.items.clear();
            requestHotData();
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            View view = LayoutInflater.from(SchChannelActivity.this).inflate(R.layout.item_sch_hot_layout, null);
            TextView hotText = (TextView) view.findViewById(R.id.tv_hot);
            hotText.setText(items.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the other two adapters, this one leaves selectedIndex unchanged, so
                    // the result screen opens on the tab last chosen there.
                    Intent intent = new Intent(getApplicationContext(), SchChannelResultActivity.class);
                    intent.putExtra("searchContent", historyList.get(position));
                    startActivity(intent);
                    finish();
                }
            });
            return view;
        }
    }

    /**
     * 热门标签适配器
     */
    public class HotTypeAdapter extends TagAdapter {
        private List<String> items;

        public HotTypeAdapter(List<String> items) {
            super(items);
            this.items = items;
        }

        @Override
        public View getView(FlowLayout parent, final int position, Object o) {
            View view = LayoutInflater.from(SchChannelActivity.this).inflate(R.layout.item_sch_hot_layout, null);
            TextView hotText = (TextView) view.findViewById(R.id.tv_hot);
            hotText.setText(items.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.selectedIndex = 0;
                    Intent intent = new Intent(getApplicationContext(), SchChannelResultActivity.class);
                    intent.putExtra("searchContent", hotTypeList.get(position));
                    startActivity(intent);
                    finish();
                }
            });
            return view;
        }
    }

    /**
     * 保存到后台
     *
     * @param searchContent 搜索关键字
     */
    private void addSearchRecord(final String searchContent) throws Exception {
        // Dereferences AppState.loginInfo directly, so it is only called after
        // CommonUtils.loadLoginInfo reports a login. The search text is encrypted in the same way
        // as the credentials.
        String encryptContent = DesCipher.encrypt(searchContent);
        String encryptUserId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
        String encryptToken = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
        String encryptIsPhone = DesCipher.encrypt("1");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", encryptUserId));
        params.add(new NameValuePair("token", encryptToken));
        params.add(new NameValuePair("isPhone", encryptIsPhone));
        params.add(new NameValuePair("content", encryptContent));
        FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        // Code 10003 ends the local session by clearing the stored user prefs and
                        // AppState.loginInfo. Other codes are ignored.
                        if (code == 10003) {
                            String message = object.getString("msg");
                            Log.e("----addHistoryData----", message);
                            PrefsUtil.clearUserPrefs(getApplicationContext());
                            AppState.loginInfo = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Navigation sits in finally, so the result screen opens whether the record
                    // was saved, rejected or unparseable. The logged-in branch of the search
                    // action relies on this, because it does not open the screen itself.
                    Intent intent = new Intent(SchChannelActivity.this, SchChannelResultActivity.class);
                    intent.putExtra("searchContent", searchContent);
                    startActivity(intent);
                    finish();
                }
            }
        });
        requestTask.execute("/LiveBroadcast/AddSearchRecord", params);
    }

    /**
     * 删除历史搜索记录
     */
    private void deleteSearchRecord() throws Exception {
        // Sends the same credentials as addSearchRecord but with no content parameter.
        String encryptUserId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
        String encryptToken = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
        String encryptIsPhone = DesCipher.encrypt("1");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("userId", encryptUserId));
        params.add(new NameValuePair("token", encryptToken));
        params.add(new NameValuePair("isPhone", encryptIsPhone));
        FormRequestTask requestTask = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject object = new JSONObject(result);
                        int code = object.getInt("code");
                        if (code == 10003) {
                            String message = object.getString("msg");
                            Log.e("---removeHistoryData---", message);
                            PrefsUtil.clearUserPrefs(getApplicationContext());
                            AppState.loginInfo = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The reload is in finally, so the history list is refreshed even if the
                    // response could not be parsed. After a 10003 the refetch is sent with the
                    // anonymous id "0", since AppState.loginInfo was just cleared.
                    try {
                        historyAdapter.clearAndReload();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        requestTask.execute("/LiveBroadcast/DeleteSearchRecord", params);
    }
}

/*
 * Shows the search entry screen. On creation it reads a category id, a page index and a share
 * title from the launching intent, then requests hot searches and hot news on a background thread.
 * When the reply carries code 10000, loadHotAndHistory fills three sections from the shared
 * searchResult field: the hot-tag flow layout, the stored search-history tags and the hot-news
 * list. NewsListAdapter reads the same searchResult field on every call. Submitting text from the
 * keyboard, or tapping a history tag, opens SchResultActivity and closes this screen; tapping a
 * hot tag switches the main tab instead.
 */
package com.ralnozo.sjtvim.sjtv.information;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.HistoricBean;
import com.ralnozo.sjtvim.sjtv.bean.SearchNewsListUpBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.widget.ListViewForScrollView;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class SchActivity extends BaseActivity {

    private TextView cancelText;
    private EditText searchInput;
    private TagFlowLayout hotTagLayout;
    private TagFlowLayout historyTagLayout;
    private ListViewForScrollView newsListView;
    private ImageView deleteHistoryIcon;
    private LinearLayout historyLayout;

    /**
     * Parsed reply from requestNews. It stays null until a non-empty reply arrives, so
     * loadHotAndHistory and NewsListAdapter are meant to run only after the request has filled it.
     */
    private SearchNewsListUpBean searchResult;
    private NewsListAdapter newsAdapter;
    private LinearLayout hotNewsLayout;

    /**
     * Sent encrypted to the server as the categoryId parameter; it is not passed on to the result
     * screen.
     */
    private String categoryId;
    private String shareTitle;
    /**
     * Forwarded to SchResultActivity, where it picks the starting tab. It defaults to 0, the first
     * category, when the intent has no such extra.
     */
    private int pageItem = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_information);

        // Views must be looked up before onClick registers listeners on them.
        initViews();
        onClick();

        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            pageItem = getIntent().getIntExtra("pageItem", 0);
            shareTitle = getIntent().getStringExtra("shareTitle");
            // The request starts only after the intent extras are read, because requestNews
            // encrypts categoryId.
            requestNews();
        }
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.tv_sch);
        searchInput = (EditText) findViewById(R.id.edt_sch);
        hotTagLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_hot);
        historyTagLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_history);
        newsListView = (ListViewForScrollView) findViewById(R.id.mlv_news);
        deleteHistoryIcon = (ImageView) findViewById(R.id.img_delete_history);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        newsListView.setFocusable(false);
        hotNewsLayout = (LinearLayout) findViewById(R.id.ll_sj_hot);
    }

    /**
     * Rebuilds all three sections from searchResult and the stored history. Clearing history calls
     * it again, so each call sets new adapters rather than adding to the old ones.
     */
    private void loadHotAndHistory() {

        // 热门搜索
        hotTagLayout.setAdapter(new TagAdapter(searchResult.getData().getHotlist()) {
            @Override
            public View getView(FlowLayout parent, final int position, Object o) {
                View tagView = LayoutInflater.from(SchActivity.this).inflate(R.layout.item_sch_hot_layout, null);
                ImageView hotIcon = (ImageView) tagView.findViewById(R.id.img_icon);
                TextView content = (TextView) tagView.findViewById(R.id.tv_hot);
                // Each hot tag reads its title and isHot flag by position from the hotlist. An
                // isHot of 1 shows the icon; any other value hides it.
                content.setText(searchResult.getData().getHotlist().get(position).getTitle());
                if (1 == searchResult.getData().getHotlist().get(position).getIsHot()) {
                    hotIcon.setVisibility(View.VISIBLE);
                } else {
                    hotIcon.setVisibility(View.GONE);
                }
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A hot tag does not open search results. It hands its CParam to
                        // CommonUtils.switchMainTab, hides the keyboard and closes this screen.
                        CommonUtils.switchMainTab(searchResult.getData().getHotlist().get(position).getCParam());
                        KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
                        finish();
                    }
                });
                return tagView;
            }
        });

        // 历史记录
        final List<HistoricBean> historyList = CommonUtils.getHistoryRecords(this);
        if (historyList.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyTagLayout.setAdapter(new TagAdapter(historyList) {
                @Override
                public View getView(FlowLayout parent, final int position, Object o) {
                    View tagView = LayoutInflater.from(SchActivity.this).inflate(R.layout.item_sch_hot_layout, null);
                    TextView content = (TextView) tagView.findViewById(R.id.tv_hot);
                    content.setText(historyList.get(position).getText());
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens results with the stored text. Unlike a keyboard search, it
                            // neither re-adds the record nor passes shareTitle.
                            String content = historyList.get(position).getText();
                            Intent intent = new Intent(SchActivity.this, SchResultActivity.class);
                            intent.putExtra("content", content);
                            intent.putExtra("pageItem", pageItem);
                            startActivity(intent);
                            finish();
                        }
                    });
                    return tagView;
                }
            });
        }

        // 热门新闻
        if (searchResult.getData().getList().size() > 0) {
            hotNewsLayout.setVisibility(View.VISIBLE);
            newsAdapter = new NewsListAdapter(this);
            newsListView.setAdapter(newsAdapter);
        } else {
            hotNewsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only registers listeners, for cancel, delete-history and the keyboard search action; nothing
     * runs until those events fire.
     */
    private void onClick() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (searchInput != null) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }

                finish();
            }
        });
        deleteHistoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the stored records are cleared, loadHotAndHistory finds an empty list and
                // hides the history section. The hot tags and news are rebuilt from the same
                // searchResult.
                CommonUtils.clearHistoryRecords(SchActivity.this);
                loadHotAndHistory();
                Toast.makeText(SchActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled, and it is consumed by returning true.
                // Other actions return false so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchInput.getText().toString().trim();
                    searchInput.requestFocus();
                    InputMethodManager inputManger = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden only when the window already has a decor view.
                    if (getWindow().peekDecorView() != null) {
                        inputManger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    // The trimmed text is what gets checked, stored in history and sent to
                    // the result screen.
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(SchActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // The record is stored before navigating. For example, typing "  news "
                        // both stores and sends "news".
                        CommonUtils.addHistoryRecord(SchActivity.this, content);
                        Intent intent = new Intent(SchActivity.this, SchResultActivity.class);
                        intent.putExtra("content", content);
                        intent.putExtra("pageItem", pageItem);
                        intent.putExtra("shareTitle", shareTitle);
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 请求热门搜索和热门新闻
     */
    private void requestNews() {
        // Every parameter value is encrypted with DesCipher before sending. channelId is always
        // the encrypted "1", and userid is added only when CommonUtils.loadLoginInfo reports a
        // stored login.
        List<NameValuePair> params = new ArrayList<>();
        // The try covers building the parameters and starting the thread. If encryption throws,
        // the trace is printed and no request is sent.
        try {
            params.add(new NameValuePair("channelId", DesCipher.encrypt("1")));
            params.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));
            if (CommonUtils.loadLoginInfo(this)) {
                params.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The POST runs on the worker thread, because a blocking call would stall the
                    // UI thread. A reply that isEmptyString rejects only shows a toast, and
                    // searchResult keeps its previous value.
                    final String respResult = ApiClient.postApi("Advert/getcatelistishot", params);
                    if (CommonUtils.isEmptyString(respResult)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SchActivity.this, "网络正在加载中", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // searchResult is assigned on the worker thread and read inside
                        // runOnUiThread. Only code 10000 fills the screen; any other code shows
                        // the server's msg text.
                        searchResult = GsonUtil.fromJson(respResult, SearchNewsListUpBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (10000 == searchResult.getCode()) {
                                    loadHotAndHistory();
                                } else {
                                    Toast.makeText(SchActivity.this, searchResult.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps no data of its own. getCount and getView index straight into searchResult's news list,
     * so replacing searchResult changes what the list shows.
     */
    public class NewsListAdapter extends BaseAdapter {

        private Context context;

        public NewsListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return searchResult.getData().getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Both getItem and getItemId return the row position; callers get an index, not a
            // bean.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;

            // A new row is inflated only when no recycled view is given. Its child views are
            // cached in a ViewHolder stored as the tag, so reused rows skip findViewById.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_hot_layout, null);
                viewHolder.picture = (ImageView) convertView.findViewById(R.id.img_pic);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_player);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // An image is loaded only when the first imgArr entry has a non-empty fileurl. It is
            // resized to 110 by 65 and uses img_def_icon_bg as the placeholder.
            if (searchResult.getData().getList().get(position).getImgArr().size() > 0 && !CommonUtils
                    .isEmptyString(searchResult.getData().getList().get(position).getImgArr().get(0).getFileurl())) {
                ImageLoaderUtils.loadRoundedImageResized(context, viewHolder.picture,
                        searchResult.getData().getList().get(position).getImgArr().get(0).getFileurl(), 0,
                        R.mipmap.img_def_icon_bg, 110, 65);
            }
            // A titleimg of 0 or 1 shows the play icon. The same two values route a tap to
            // WebViewActivity.
            if (0 == searchResult.getData().getList().get(position).getTitleimg()
                    || 1 == searchResult.getData().getList().get(position).getTitleimg()) {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playIcon.setVisibility(View.GONE);
            }
            viewHolder.title.setText(searchResult.getData().getList().get(position).getTitle());
            viewHolder.time.setText(searchResult.getData().getList().get(position).getAddDateTime());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Routing by titleimg. A value of 0 or 1 opens WebViewActivity with type "1"
                    // and the item's shareurl. A value of 2 opens InformationMessageActivity with
                    // shareurl. A value of 3 opens the same activity but puts linkUrl under the
                    // shareurl key. Any other value returns and nothing opens.
                    if ((1 == searchResult.getData().getList().get(position).getTitleimg()) || (
                            searchResult.getData().getList().get(position).getTitleimg() == 0)) {
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("type", "1");
                        // 分享的链接
                        intent.putExtra("shareurl", searchResult.getData().getList().get(position).getShareurl());
                    } else if (2 == searchResult.getData().getList().get(position).getTitleimg()) {
                        intent.setClass(context, InformationMessageActivity.class);
                        intent.putExtra("shareurl", searchResult.getData().getList().get(position).getShareurl());
                    } else if (3 == searchResult.getData().getList().get(position).getTitleimg()) {
                        intent.setClass(context, InformationMessageActivity.class);
                        intent.putExtra("shareurl", searchResult.getData().getList().get(position).getLinkUrl());
                    } else {
                        return;
                    }
                    // Extras shared by every route. showStyle goes under both "showStype" and
                    // "showType", the title under both "title" and "shareTitle", and Zhaiyao is
                    // always empty.
                    intent.putExtra("showStype", searchResult.getData().getList().get(position).getShowStyle());
                    intent.putExtra("showType", searchResult.getData().getList().get(position).getShowStyle());
                    intent.putExtra("imgtitle", searchResult.getData().getList().get(position).getTitleimg());
                    intent.putExtra("url", searchResult.getData().getList().get(position).getLinkUrl());
                    intent.putExtra("id", searchResult.getData().getList().get(position).getId() + "");
                    intent.putExtra("title", searchResult.getData().getList().get(position).getTitle());
                    intent.putExtra("shareTitle", searchResult.getData().getList().get(position).getTitle());
                    intent.putExtra("Zhaiyao", "");
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            ImageView picture;
            TextView title;
            TextView time;
            ImageView playIcon;
        }
    }
}

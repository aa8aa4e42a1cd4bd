/*
 * Search suggestion screen for one category. onCreate reads the category id from the intent and
 * calls requestSearchData, which sends the request on a background thread, parses the response
 * into searchResult, and then runs setupAdapters on the UI thread. setupAdapters builds the
 * hot-word tags, the saved-history tags and the related-news list from searchResult. Tapping a hot
 * word switches the main tab and closes this screen. Tapping a history tag or submitting a search
 * opens SchResultActivity with the text and closes this screen. searchResult is the shared state:
 * the network thread writes it, and the tag adapters and HotNewsAdapter read it when they bind
 * views.
 */
package com.ralnozo.sjtvim.sjtv.exposure;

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
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.HistoricBean;
import com.ralnozo.sjtvim.sjtv.bean.SearchNewsListUpBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivity;
import com.ralnozo.sjtvim.widget.ListViewForScrollView;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivity;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索智能推荐
 */
public class SchActivity extends BaseActivity {

    private TextView cancelView;
    private EditText searchInput;
    private TagFlowLayout hotTagLayout;
    private TagFlowLayout historyTagLayout;
    private ListViewForScrollView newsListView;
    private ImageView deleteHistoryView;
    private LinearLayout historyLayout;
    /**
     * Holds the parsed server response. It stays null until requestSearchData finishes, and
     * HotNewsAdapter.getCount returns 0 while it is null.
     */
    private SearchNewsListUpBean searchResult;
    /**
     * Read from the "categoryId" intent extra and sent with the request. It is null if the extra
     * is absent.
     */
    private String categoryId; // 分类id
    /**
     * Passed as the "shareTitle" extra to the result screen and to every detail screen opened from
     * the news list.
     */
    private String shareTitle = "曝光台";
    /**
     * Replaced with a new instance each time setupAdapters runs.
     */
    private HotNewsAdapter newsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_information);
        // initViews must run before onClick, because onClick attaches listeners to the views that
        // initViews looks up.
        initViews();
        onClick();

        // The category id is read before requestSearchData because that method puts it into the
        // request parameters.
        if (null != getIntent()) {
            categoryId = getIntent().getStringExtra("categoryId");
            requestSearchData();
        }
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_sch);
        searchInput = (EditText) findViewById(R.id.edt_sch);
        hotTagLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_hot);
        historyTagLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_history);
        newsListView = (ListViewForScrollView) findViewById(R.id.mlv_news);
        deleteHistoryView = (ImageView) findViewById(R.id.img_delete_history);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        // Keeps the news list from taking focus when the screen lays out.
        newsListView.setFocusable(false);
    }

    /**
     * 设置热词Adapter 和历史Adapter
     */
    private void setupAdapters() {

        // Hot tags are bound only when a response was parsed and has data. Otherwise the hot tag
        // layout keeps whatever adapter it already had, which is none on the first call.
        if (null != searchResult && null != searchResult.getData()) {
            hotTagLayout.setAdapter(new TagAdapter(searchResult.getData().getHotlist()) {
                @Override
                public View getView(FlowLayout parent, final int position, Object o) {
                    View view = LayoutInflater.from(SchActivity.this)
                            .inflate(R.layout.item_sch_hot_layout, null);
                    ImageView img_icon = (ImageView) view.findViewById(R.id.img_icon);
                    TextView textView = (TextView) view.findViewById(R.id.tv_hot);
                    textView.setText(searchResult.getData().getHotlist().get(position).getTitle());
                    // An isHot value of exactly 1 shows the hot icon; any other value hides it.
                    if (1 == searchResult.getData().getHotlist().get(position).getIsHot()) {
                        img_icon.setVisibility(View.VISIBLE);
                    } else {
                        img_icon.setVisibility(View.GONE);
                    }

                    // Passes the item's CParam to CommonUtils.switchMainTab, hides the keyboard,
                    // then finishes. No history record is added on this path.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //切换场景
                            CommonUtils.switchMainTab(searchResult.getData().getHotlist().get(position).getCParam());
                            //键盘下移
                            KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
                            finish();
                        }
                    });
                    return view;
                }
            });
        }


        // History is reloaded from CommonUtils on every call, so calling this method again after
        // clearing history sees an empty list.
        final List<HistoricBean> historyList = CommonUtils.getHistoryRecords(this);
        // An empty list hides the whole history section. Any previous tag adapter stays attached
        // but is not visible.
        if (historyList.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyTagLayout.setAdapter(new TagAdapter(historyList) {
                @Override
                public View getView(FlowLayout parent, final int position, Object o) {
                    View view = LayoutInflater.from(SchActivity.this)
                            .inflate(R.layout.item_sch_hot_layout, null);
                    TextView textView = (TextView) view.findViewById(R.id.tv_hot);
                    textView.setText(historyList.get(position).getText());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the result screen with the stored text without calling
                            // addHistoryRecord again, then closes this screen.
                            String content = historyList.get(position).getText();
                            Intent intent = new Intent(SchActivity.this, SchResultActivity.class);
                            intent.putExtra("content", content);
                            intent.putExtra("shareTitle", shareTitle);
                            startActivity(intent);
                            finish();
                        }
                    });
                    return view;
                }
            });
        }

        // 相关热点Adapter
        newsAdapter = new HotNewsAdapter(this);
        // getCount reads searchResult when the list asks for it, so the adapter shows nothing
        // until a response exists.
        newsListView.setAdapter(newsAdapter);
    }

    private void onClick() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (searchInput != null) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                finish();
            }
        });

        // 清除历史记录
        deleteHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.clearHistoryRecords(SchActivity.this);
                // Rebuilds every section from the current searchResult: the empty history hides
                // its section, and the hot tags and news list are bound again.
                setupAdapters();
                Toast.makeText(SchActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        });

        // 键盘搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled here. Returning false for other actions leaves
                // them to the default editor handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // Trimmed first, so input made only of spaces becomes "" and triggers the
                    // empty-input toast.
                    String content = searchInput.getText().toString().trim();
                    //恢复输入框焦点，使光标可以闪烁显示
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏输入法键盘
                    if (getWindow().peekDecorView() != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(SchActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // 跳转搜索结果页面
                        CommonUtils.addHistoryRecord(SchActivity.this, content);
                        Intent intent = new Intent(SchActivity.this, SchResultActivity.class);
                        intent.putExtra("content", content);
                        intent.putExtra("shareTitle", shareTitle);
                        startActivity(intent);
                        finish();
                    }

                    // Returning true consumes the search action after either branch.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * 相关热点
     */
    public class HotNewsAdapter extends BaseAdapter {
        private Context context;

        public HotNewsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (null == searchResult || null == searchResult.getData()) {
                return 0;
            }
            // Item count is the size of the response's news list; each position indexes into that
            // same list in getView.
            return searchResult.getData().getList().size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the news item; getView reads items directly from
            // searchResult.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NewsViewHolder holder;
            // Standard view-holder reuse: a new row is inflated only when no recycled view is
            // given, and the holder is kept in the view's tag.
            if (convertView == null) {
                holder = new NewsViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_news_hot_layout, null);
                holder.image = (ImageView) convertView.findViewById(R.id.img_pic);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (NewsViewHolder) convertView.getTag();
            }

            // 列表项图片
            if (searchResult.getData().getList().get(position).getImgArr().size() > 0
                    && !CommonUtils.isEmptyString(searchResult.getData().getList()
                    .get(position).getImgArr().get(0).getFileurl())) {
                ImageLoaderUtils.loadRoundedImageResized(context, holder.image,
                        searchResult.getData().getList().get(position).getImgArr().get(0).getFileurl(),
                        10, R.mipmap.img_def_icon_bg, 100, 80);
            } else {
                holder.image.setImageResource(R.mipmap.img_def_icon_bg);
            }

            // 标题
            holder.title.setText(searchResult.getData().getList().get(position).getTitle());
            // 时间
            holder.time.setText(searchResult.getData().getList().get(position).getAddDateTime());

            // The listener is set on every bind, so a recycled row always captures its current
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Routing by titleimg: 0 or 1 opens WebViewActivity with type "1", and 2 or 3
                    // opens InformationMessageActivity. Any other value, for example 5, returns
                    // without opening anything.
                    if (0 == searchResult.getData().getList().get(position).getTitleimg() || 1 == searchResult.getData().getList().get(position).getTitleimg()) {
                        intent.setClass(context, WebViewActivity.class);
                        intent.putExtra("type", "1");
                    } else if (2 == searchResult.getData().getList().get(position).getTitleimg()) {
                        intent.setClass(SchActivity.this, InformationMessageActivity.class);
                    } else if (3 == searchResult.getData().getList().get(position).getTitleimg()) {
                        intent.setClass(SchActivity.this, InformationMessageActivity.class);
                    } else {
                        return;
                    }
                    // These extras are the same for both targets: titleimg, link URL, title, the
                    // id as a string, and shareTitle.
                    intent.putExtra("imgtitle", searchResult.getData().getList().get(position).getTitleimg());
                    intent.putExtra("url", searchResult.getData().getList().get(position).getLinkUrl());
                    intent.putExtra("title", searchResult.getData().getList().get(position).getTitle());
                    intent.putExtra("id", "" + searchResult.getData().getList().get(position).getId());
                    intent.putExtra("shareTitle", shareTitle);
                    startActivity(intent);
                }
            });
            return convertView;

        }

        public class NewsViewHolder {
            ImageView image;
            TextView title;
            TextView time;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 获取热词和相关热点
     */
    private void requestSearchData() {
        // Without a network connection nothing is requested and setupAdapters never runs, so
        // neither the hot tags nor the history section are set up.
        if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
            return;
        }

        // Parameters are built on the calling thread. If encryption throws, the catch below logs
        // it and no request thread starts.
        final List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new NameValuePair("channelId", DesCipher.encrypt("6")));
            params.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));

            // The user id is added only when CommonUtils.loadLoginInfo returns true; it is then
            // read from AppState.loginInfo.
            if (CommonUtils.loadLoginInfo(this)) {
                params.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The blocking API call runs on a plain background thread so the UI thread is
                    // not held up.
                    String JSONDATA = ApiClient.postApi("Advert/getcatelistishot", params);
                    // searchResult is assigned on the background thread, before the UI update is
                    // posted.
                    searchResult = GsonUtil.fromJson(JSONDATA, SearchNewsListUpBean.class);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // setupAdapters touches views, so it is posted back to the UI thread.
                            setupAdapters();
                        }
                    });

                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}

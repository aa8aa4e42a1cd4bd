/*
 * Search entry screen. It loads hot tags from the server, shows locally stored search history, and
 * starts a search from the keyboard's search action. loadSearchData posts the request on a
 * background thread, stores the result in searchResult, then calls bindFlowLayouts on the UI
 * thread. bindFlowLayouts fills the hot tags, if data arrived, and the history tags. A typed
 * search or a history tap opens SchResultActivity with the text and pageItem and finishes this
 * screen. A hot tag switches the main tab and also finishes.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.HistoricBean;
import com.ralnozo.sjtvim.sjtv.bean.SearchNewsListUpBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.widget.ListViewForScrollView;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SchActivity extends BaseActivity {

    private TextView titleView;
    private EditText searchEdit;
    private TagFlowLayout hotFlowLayout;
    private TagFlowLayout historyFlowLayout;
    private ListViewForScrollView resultListView;
    private ImageView deleteHistoryView;
    private LinearLayout historyLayout;
    private LinearLayout hotLayout;

    /**
     * Null until the hot-tag request returns. The hot tag adapter and its click handlers read the
     * hot list through this field.
     */
    private SearchNewsListUpBean searchResult;
    private String categoryId;
    /**
     * Passed unchanged to SchResultActivity with every search. It stays 0 when the intent has no
     * "pageItem" extra.
     */
    private int pageItem = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sch_information);
        initViews();
        onClick();
        // categoryId and pageItem are read after initViews and onClick, but no listener uses them
        // until a search is made.
        if (getIntent() != null) {
            categoryId = getIntent().getStringExtra("categoryId");
            pageItem = getIntent().getIntExtra("pageItem", 0);
        }

        // Only starts the request, so at first only the history tags are missing. The hot tags and
        // history both appear when the response is bound.
        loadSearchData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_sch);
        searchEdit = (EditText) findViewById(R.id.edt_sch);
        hotFlowLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_hot);
        historyFlowLayout = (TagFlowLayout) findViewById(R.id.tfl_sch_history);
        resultListView = (ListViewForScrollView) findViewById(R.id.mlv_news);
        deleteHistoryView = (ImageView) findViewById(R.id.img_delete_history);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        hotLayout = (LinearLayout) findViewById(R.id.ll_sj_hot);

        resultListView.setFocusable(false);

        // ll_sj_hot is the hot-news block, whose list this screen never fills; the hot tags lie outside it.
        hotLayout.setVisibility(View.GONE);
    }

    private void bindFlowLayouts() {
        // If the request failed or has not returned, the hot tags are left as they are and only
        // the history part below runs.
        if (searchResult != null && searchResult.getData() != null) {
            hotFlowLayout.setAdapter(new TagAdapter<SearchNewsListUpBean.DataBean.HotlistBean>(
                    searchResult.getData().getHotlist()) {
                @Override
                public View getView(FlowLayout parent, final int position, SearchNewsListUpBean.DataBean.HotlistBean hotlistBean) {
                    View view = LayoutInflater.from(SchActivity.this).inflate(R.layout.item_sch_hot_layout,null);
                    ImageView imgView = (ImageView) view.findViewById(R.id.img_icon);
                    TextView tvView = (TextView) view.findViewById(R.id.tv_hot);
                    tvView.setText(searchResult.getData().getHotlist().get(position).getTitle());
                    if (1 == searchResult.getData().getHotlist().get(position).getIsHot()) {
                        imgView.setVisibility(View.VISIBLE);
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag's cParam goes to CommonUtils.switchMainTab. The keyboard is
                            // hidden before finish, so it does not stay open over the next screen.
                            CommonUtils.switchMainTab(searchResult.getData().getHotlist().get(position).getCParam());
                            KeyboardUtils.hideKeyboard(getApplicationContext(),searchEdit);
                            finish();
                        }
                    });
                    return view;
                }
            });
        }

        // History is read again on every call, so after the delete button clears it the list is
        // empty and the history block is hidden.
        final List<HistoricBean> histories = CommonUtils.getHistoryRecords(this);
        if (histories.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyFlowLayout.setAdapter(new TagAdapter<HistoricBean>(histories) {
                @Override
                public View getView(FlowLayout parent, final int position, HistoricBean object) {
                    View view = LayoutInflater.from(SchActivity.this).inflate(R.layout.item_sch_hot_layout, null);
                    TextView tvView = (TextView) view.findViewById(R.id.tv_hot);
                    tvView.setText(histories.get(position).getText());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A history tap searches again without calling addHistoryRecord,
                            // unlike a typed search.
                            String content = histories.get(position).getText();
                            Intent intent = new Intent(SchActivity.this, SchResultActivity.class);
                            intent.putExtra("content", content);
                            intent.putExtra("pageItem", pageItem);
                            startActivity(intent);
                            finish();
                        }
                    });
                    return view;
                }
            });
        }
    }

    private void onClick() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (searchEdit != null) {
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                finish();
            }
        });
        deleteHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.clearHistoryRecords(SchActivity.this);
                // Binding again both hides the now-empty history block and sets the hot tags again
                // from the searchResult already held, if any.
                bindFlowLayouts();
                Toast.makeText(SchActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. It is consumed by returning true
                // whether or not the query is empty.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchEdit.getText().toString().trim();
                    searchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(getWindow().peekDecorView() != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    String content = searchEdit.getText().toString().trim();
                    // A blank or whitespace-only query shows a toast and keeps this screen open.
                    // Nothing is saved to history.
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(SchActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtils.addHistoryRecord(SchActivity.this, content);
                        Intent intent = new Intent(SchActivity.this, SchResultActivity.class);
                        intent.putExtra("content", content);
                        intent.putExtra("pageItem", pageItem);
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
                // Returning false leaves every other editor action to the default handling.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //加载查询热词
    private void loadSearchData() {
        final List<NameValuePair> params = new ArrayList<>();
        try {
            params.add(new NameValuePair("channelId", DesCipher.encrypt("4")));
            params.add(new NameValuePair("categoryId", DesCipher.encrypt("0")));

            // The encrypted user id is added only when loadLoginInfo returns true, and it is then
            // read from AppState.loginInfo.
            if(CommonUtils.loadLoginInfo(SchActivity.this)){
                params.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
            }

            // The request runs off the main thread. Exceptions thrown inside run are not caught by
            // the surrounding try, which only covers building the parameters and starting the
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String str = ApiClient.postApi("Advert/getcatelistishot", params);
                    searchResult = GsonUtil.fromJson(str, SearchNewsListUpBean.class);
                    // Binding is posted to the UI thread because bindFlowLayouts changes views. It
                    // runs even if parsing left searchResult null, in which case only the history
                    // is bound.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindFlowLayouts();
                        }
                    });
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

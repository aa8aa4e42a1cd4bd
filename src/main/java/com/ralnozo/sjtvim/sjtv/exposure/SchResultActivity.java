/*
 * Search result screen. It takes the query text and shareTitle from the intent, shows the text in
 * the search box, and creates one SearchResultFragment whose rootView is the only ViewPager page.
 * Submitting a new search from the keyboard records it in history and asks that same fragment to
 * reload from page 1. Clicking a tab or changing the page makes the selected tab bold and the
 * others normal; clicking a tab also stores that tab's category id. Tab titles are read by
 * position from AppState.categories.
 */
package com.ralnozo.sjtvim.sjtv.exposure;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.exposure.search.SearchResultFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻搜索
 */
public class SchResultActivity extends BaseActivity {

    private TextView cancelView;
    private EditText searchInput;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private int page = 1;
    /**
     * pageViews and fragments are parallel lists: index i in pageViews is the root view of
     * fragments.get(i). setupPager adds one entry to each.
     */
    private List<View> pageViews;
    private List<Fragment> fragments;
    private String content;
    private String categoryId; // 分类id
    private List<NewsListBean.DataBean> newsData;
    private String shareTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_axposure_sch_result_layout);
        // The window resizes for the keyboard, and the keyboard starts hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The extras are read before setupPager because it uses content and shareTitle.
        if (null != getIntent()) {
            content = getIntent().getStringExtra("content");
            shareTitle = getIntent().getStringExtra("shareTitle");
        }
        initViews();
        setupPager();
        onClick();
    }

    private void setupPager() {
        searchInput.setText(content);
        // Puts the cursor after the prefilled text.
        searchInput.setSelection(searchInput.getText().length());

        newsData = new ArrayList<>();
        pageViews = new ArrayList<>();
        fragments = new ArrayList<>();

        // The fragment is constructed directly, and its rootView is used as the page view instead
        // of a fragment transaction.
        SearchResultFragment searchResultFragment = new SearchResultFragment(this, content,
                "曝光台", shareTitle);
        pageViews.add(searchResultFragment.rootView);
        fragments.add(searchResultFragment);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are kept in pageViews and only removed from and re-added to the container;
                // they are never recreated.
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // A tab title is the category title at the same index, so AppState.categories
                // needs at least as many entries as there are pages.
                return AppState.categories.getData().get(position).getTitle();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the view itself, so a page matches its object only when
                // they are the same instance.
                return view == object;
            }
        });
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.tv_sch);
        searchInput = (EditText) findViewById(R.id.edt_sch);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_channel);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
    }

    private void onClick() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (searchInput != null) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                finish();
            }
        });

        // 键盘搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    //恢复输入框焦点，使光标可以闪烁显示
                    searchInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 隐藏输入法键盘
                    if (getWindow().peekDecorView() != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }

                    // Trimmed, so input made only of spaces becomes "" and shows the empty-input
                    // toast instead of searching.
                    String content = searchInput.getText().toString().trim();
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(SchResultActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // 重新搜索
                        CommonUtils.addHistoryRecord(SchResultActivity.this, content);
                        // Index 0 is the single fragment created in setupPager; the search
                        // restarts there at page 1.
                        SearchResultFragment searchResultFragment = (SearchResultFragment) fragments.get(0);
                        searchResultFragment.loadSearchResults(content, 1);
                    }

                    return true;
                }
                return false;
            }
        });

        // 标签点击监听
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Bolds the clicked tab, resets the others and records its category id. The loop
                // runs over the tabs there are (one per page).
                for (int i = 0; i < pageViews.size(); i++) {
                    if (i == position) {
                        // categoryId is updated only for the clicked position, from the category
                        // at that index.
                        categoryId = AppState.categories.getData().get(position).getId() + "";
                        ((TextView) tabLayout.getTabAt(position)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        ((TextView) tabLayout.getTabAt(i)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }
        });

        //page change listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Gives the same bold and normal styling as a tab click when the user swipes, but
                // leaves categoryId unchanged.
                for (int i = 0; i < pageViews.size(); i++) {
                    if (i == position) {
                        ((TextView) tabLayout.getTabAt(position)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        ((TextView) tabLayout.getTabAt(i)).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

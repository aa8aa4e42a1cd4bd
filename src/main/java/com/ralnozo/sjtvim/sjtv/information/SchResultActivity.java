/*
 * Shows search results as one page per category in AppState.categories, using a SmartTabLayout
 * over a ViewPager. The keyword, starting page index and share title come from the intent.
 * setupPager builds one NewsSearchFragment per category, uses its rootView as that page, and opens
 * the page at pageItem. A new keyboard search stores the query in history and re-runs the search
 * on every fragment. Tapping a tab or swiping bolds the current tab's title; without categories, a
 * retry layout calls setupPager again.
 */
package com.ralnozo.sjtvim.sjtv.information;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.bean.CategoryList;
import com.ralnozo.sjtvim.sjtv.bean.NewsListBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.information.fragment.NewsSearchFragment;

import java.util.ArrayList;
import java.util.List;

public class SchResultActivity extends BaseActivity {

    private TextView cancelText;
    private EditText searchInput;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Filled in the same loop as pageViews, so index i in both lists belongs to category i. The
     * fragments are used only to call search.
     */
    private List<Fragment> fragments;
    private RelativeLayout noNetworkLayout;
    private LinearLayout networkLayout;

    private List<View> pageViews;
    private List<NewsListBean.DataBean> newsList;

    private String keyword;
    private String categoryId;
    private String shareTitle;
    private int pageItem = 0;
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_sch_result_layout);
        // The window resizes when the keyboard appears, and the keyboard starts hidden even though
        // the input is prefilled with the keyword.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getIntent() != null) {
            keyword = getIntent().getStringExtra("content");
            pageItem = getIntent().getIntExtra("pageItem", 0);
            shareTitle = getIntent().getStringExtra("shareTitle");
        }
        // Order matters. The intent is read first because setupPager writes the keyword into the
        // input and uses pageItem. The views are found before setupPager and onClick use them.
        initViews();
        setupPager();
        onClick();
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.tv_sch);
        searchInput = (EditText) findViewById(R.id.edt_sch);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_channel);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        noNetworkLayout = (RelativeLayout) findViewById(R.id.rl_no_network);
        networkLayout = (LinearLayout) findViewById(R.id.ll_network);
    }

    private void onClick() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (searchInput != null) {
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }

                finish();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.requestFocus();
                    InputMethodManager inputManger = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (getWindow().peekDecorView() != null) {
                        inputManger.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    String content = searchInput.getText().toString().trim();
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(SchResultActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
                    } else {
                        CommonUtils.addHistoryRecord(SchResultActivity.this, content);
                        // Every category page re-runs the query. Each fragment gets the new text,
                        // an empty string, 1 and shareTitle, so all pages start over together.
                        for (int i = 0; i < fragments.size(); i++) {
                            ((NewsSearchFragment) fragments.get(i)).search(content, "", 1, shareTitle);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Walks every category index, bolding the clicked tab and resetting all the
                // others. This expects the tab count to equal the category count, and it is the
                // only place categoryId is set.
                for (int i = 0; i < AppState.categories.getData().size(); i++) {
                    if (i == position) {
                        categoryId = "" + AppState.categories.getData().get(position).getId();
                        TextView tvTitle = (TextView) tabLayout.getTabAt(position);
                        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        TextView tvTitle = (TextView) tabLayout.getTabAt(i);
                        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping applies the same bolding as a tap, so the bold tab follows the visible
                // page; it does not update categoryId.
                for (int i = 0; i < AppState.categories.getData().size(); i++) {
                    if (i == position) {
                        TextView tvTitle = (TextView) tabLayout.getTabAt(position);
                        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        TextView tvTitle = (TextView) tabLayout.getTabAt(i);
                        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置列表显示
     */
    private void setupPager() {
        // Moves the cursor to the end of the prefilled keyword.
        searchInput.setText(keyword);
        searchInput.setSelection(searchInput.getText().length());
        newsList = new ArrayList<>();
        pageViews = new ArrayList<>();
        fragments = new ArrayList<>();
        // Null categories show the no-network layout, and a tap retries setupPager. Each retry
        // creates fresh lists, so pages are not duplicated.
        if (AppState.categories != null) {

            noNetworkLayout.setVisibility(View.GONE);
            for (int i = 0; i < AppState.categories.getData().size(); i++) {
                // 新闻搜索列表
                NewsSearchFragment newFragment = new NewsSearchFragment(this, keyword,
                        "" + AppState.categories.getData().get(i).getId(),
                        AppState.categories.getData().get(i).getTitle());

                // rootView is read right after construction and used directly as the page view.
                pageViews.add(newFragment.rootView);
                fragments.add(newFragment);
            }
            // Pages are the prebuilt views. instantiateItem adds a view and returns it as its key,
            // and isViewFromObject compares by identity. destroyItem removes the view from the
            // container but keeps it in pageViews, so it can be added again.
            viewPager.setAdapter(new PagerAdapter() {
                //滑动切换的时候销毁当前的组件
                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(pageViews.get(position));
                }

                //viewpager中的组件数量
                @Override
                public int getCount() {
                    return pageViews.size();
                }

                //每次滑动的时候生成的组件
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(pageViews.get(position));
                    return pageViews.get(position);
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    // Tab labels are the category titles by index, which keeps each tab matched to
                    // its page.
                    return AppState.categories.getData().get(position).getTitle();
                }

                //判断是否由对象生成界面
                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                    return (view == o);
                }
            });
            // Tabs are bound after the adapter is set. The pager then jumps to pageItem and bolds
            // that tab; for example, a pageItem of 2 with five categories opens the third page.
            tabLayout.setViewPager(viewPager);
            viewPager.setCurrentItem(pageItem);
            TextView tvTitle = (TextView) tabLayout.getTabAt(pageItem);
            tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        } else {
            noNetworkLayout.setVisibility(View.VISIBLE);
            networkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupPager();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

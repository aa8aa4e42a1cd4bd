/*
 * Shows search results for the query passed in the content extra. It builds one pager page per
 * category from HiActivitiesFragment's shared list, plus an optional anchor-search page, and opens
 * on the page given by the pageItem extra. Because the pages come from the same static list and
 * the same isVideoClose check as the activities tab, their indices line up with that tab's pages.
 * onCreate reads the extras, looks up views and builds the pages before attaching listeners, and
 * those listeners read the title and fragment lists that setupContent fills. A new search typed on
 * the keyboard is sent to every page, and tapping the title view hides the keyboard and closes the
 * screen.
 */
package com.ralnozo.sjtvim.sjtv.hiactivities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.bean.CategoryList;
import com.ralnozo.sjtvim.sjtv.hiactivities.fragment.AnchorSearchFragment;
import com.ralnozo.sjtvim.sjtv.information.fragment.NewsSearchFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果activity
 */
public class SchResultActivity extends BaseActivity {
    private TextView titleView;
    private EditText searchEdit;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private List<String> titles;
    private List<View> pageViews;
    /**
     * Kept parallel to pageViews so a new query can reach each page's fragment. Only news-search
     * and anchor-search fragments are ever added.
     */
    private List<Fragment> pageFragments;
    private int tabIndex = 1;
    private AnchorSearchFragment anchorFragment;
    private String searchContent;
    /**
     * Index of the page to open first, taken from the pageItem extra with a default of 0.
     */
    private int startPage = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiactivities_sch_result_layout);
        // Keeps the keyboard hidden when the screen opens, and resizes the layout while the
        // keyboard is showing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Without an intent, searchContent stays null and startPage stays 0.
        if (getIntent() != null) {
            searchContent = getIntent().getStringExtra("content");
            startPage = getIntent().getIntExtra("pageItem", 0);
        }
        initViews();
        setupContent();
        onClick();
    }

    @Override
    protected void onResume() {
        if (anchorFragment != null) {
            AppState.canEnterLive = true;
        }
        super.onResume();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_sch);
        searchEdit = (EditText) findViewById(R.id.edt_sch);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_channel);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
    }

    private void onClick() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is dismissed before finish so it does not outlive this screen.
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (searchEdit != null) {
                    manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                }
                finish();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView edtSch, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled and consumed. Any other action
                // returns false, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEdit.requestFocus();
                    InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (getWindow().peekDecorView() != null) {
                        manager.hideSoftInputFromWindow(edtSch.getWindowToken(), 0);
                    }
                    // The query is trimmed before the emptiness check, so surrounding spaces never
                    // reach the history or the pages.
                    String content = searchEdit.getText().toString().trim();
                    if (CommonUtils.isEmptyString(content)) {
                        Toast.makeText(SchResultActivity.this, "请输入查询内容", Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-empty query is saved to history first, then pushed to every page,
                        // not just the visible one.
                        CommonUtils.addHistoryRecord(SchResultActivity.this, content);
                        Log.d("dd", "### content === " + content);
                        // Every entry that is not a NewsSearchFragment is cast to
                        // AnchorSearchFragment, so pageFragments must only ever hold these two
                        // types. Each page gets the new query, not just the visible one.
                        for (int i = 0; i < pageFragments.size(); i++) {
                            if (pageFragments.get(i) instanceof NewsSearchFragment) {
                                ((NewsSearchFragment) pageFragments.get(i)).search(content, "", 1, "");
                            } else {
                                ((AnchorSearchFragment) pageFragments.get(i)).sendContentToPage(content);
                            }

                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Tab styling is applied here as well as in onPageSelected. Tapping the tab that is
        // already selected changes no page, so only this handler runs for it.
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        TextView textView = (TextView) tabLayout.getTabAt(position);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        TextView textView = (TextView) tabLayout.getTabAt(i);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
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
                // Unlike the activities tab, only the typeface changes here; the tab text colour
                // is never touched.
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        TextView textView = (TextView) tabLayout.getTabAt(position);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        TextView textView = (TextView) tabLayout.getTabAt(i);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Puts the query in the edit box with the cursor at its end, then builds titles, views and
     * fragments as three index-aligned lists.
     */
    private void setupContent() {
        searchEdit.setText(searchContent);
        searchEdit.setSelection(searchEdit.getText().length());
        pageFragments = new ArrayList<>();
        titles = new ArrayList<>();
        pageViews = new ArrayList<>();
        // If the activities tab has not loaded its categories yet, no news pages are made and the
        // pager holds at most the anchor page.
        if (HiActivitiesFragment.categories!=null && HiActivitiesFragment.categories.getData() != null) {
            for (int i = 0; i < HiActivitiesFragment.categories.getData().size(); i++) {
                titles.add(HiActivitiesFragment.categories.getData().get(i).getTitle());
                // Each news page gets the initial query, its category id turned into a string, and
                // its title.
                NewsSearchFragment fragment = new NewsSearchFragment(SchResultActivity.this,
                        searchContent, HiActivitiesFragment.categories.getData().get(i).getId() + "",
                        "" + HiActivitiesFragment.categories.getData().get(i).getTitle());
                pageViews.add(fragment.rootView);
                pageFragments.add(fragment);
            }
        }
        // Same preference check as the activities tab: a stored 0 adds the anchor-search page as
        // the last tab.
        int isVideoClose = new PrefsStore(this, "sp_live").getInt("isVideoClose");
        if (isVideoClose == 0) {
            titles.add("主播秀");
            anchorFragment = new AnchorSearchFragment(SchResultActivity.this, searchContent, "");
            pageViews.add(anchorFragment.rootView);
            pageFragments.add(anchorFragment);
        }

        // The adapter serves the prebuilt views and uses each view as its own page key, so
        // isViewFromObject compares by identity.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {

                return titles.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // The start page is set before the tabs are bound, so setViewPager sees it; for example,
        // pageItem 2 opens the third page. ViewPager clamps an index past the last page to the
        // last page.
        viewPager.setCurrentItem(startPage);
        tabLayout.setViewPager(viewPager);
        // Only the starting tab is bolded here. The null check covers the case where no tab exists
        // at that index, for example when no pages were built.
        TextView textView = (TextView) tabLayout.getTabAt(startPage);
        if (textView != null) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Search result screen: shows four pages (live, TV, radio, on-demand) in a ViewPager with a
 * SmartTabLayout strip, each page being the rootView of a helper object built with the current
 * query. A new keyboard search saves the query to the shared "SearchSP" history, records it on the
 * server when logged in, and rebuilds all four pages in place. The loading panel, its animation,
 * the pager and the page list are static, so the static showLoading and hideLoading can reach them
 * from other classes. AppState.selectedIndex carries the chosen tab between searches and from the
 * entry screen.
 */
package com.ralnozo.sjtvim.sjtv.channel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.channel.live.RadioListFragment;
import com.ralnozo.sjtvim.sjtv.channel.live.TvListFragment;
import com.ralnozo.sjtvim.sjtv.channel.live.VideoFragment;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.util.KeyboardUtils;
import com.ralnozo.sjtvim.util.SmileyLoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchChannelResultActivity extends BaseActivity {
    private EditText searchInput;
    private SmartTabLayout tabLayout    ;
    /**
     * Static so showLoading and hideLoading work without an instance. They point at the views of
     * the most recently created result screen and are cleared in onDestroy only by the screen that
     * owns them.
     */
    private static View loadingPanel;
    private static SmileyLoadingView loadingView;
    private PrefsStore searchPrefs; // 历史搜索SP集合
    private static ViewPager viewPager;
    private List<String> tabTitles;
    private LiveFragment liveFragment;    //直播Fragment
    private TvListFragment tvFragment; //看电视Fragment
    private RadioListFragment radioFragment;  //听广播Fragment
    private VideoFragment vodFragment; // 点播

    /**
     * Rebuilt by setupPages on each search. The pager adapter reads it directly, so it must be
     * filled before the adapter is attached.
     */
    private static List<View> pageViews;

    /**
     * Pages are plain views rather than fragment transactions. instantiateItem adds the stored
     * view to the container and returns that same view as the key, which isViewFromObject matches
     * by identity.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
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
            // Titles come from tabTitles, so their order must match the order in which setupPages
            // adds pages.
            return tabTitles.get(position);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData needs searchInput from initViews. onClick attaches its listeners only after the
        // first setupPages, so that initial setup fires no page-change callback.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_search);
        initViews();
        initData();
        onClick();
    }

    @Override
    protected void onDestroy() {
        // A newer result screen may already have overwritten the statics. Comparing against this
        // screen's own pb_view means only the owner clears them, so destroying an older instance
        // does not blank a newer one.
        if (loadingPanel == findViewById(R.id.pb_view)) {
            loadingPanel = null;
            loadingView = null;
            viewPager = null;
            pageViews = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_channel);
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        findViewById(R.id.tv_sch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput = (EditText) findViewById(R.id.edt_sch);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Unlike on the entry screen, an empty query still rebuilds the pages with
                    // empty text, but nothing is written to history or the server for it.
                    String searchContent = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchContent)) {
                        try {
                            saveHistory(searchContent); // 添加历史数据
                            if (CommonUtils.loadLoginInfo(getApplicationContext())) {
                                // 再添加到后台
                                addSearchRecord(searchContent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    setupPages(searchContent);
                    searchInput.requestFocus();
                    KeyboardUtils.hideKeyboard(getApplicationContext(), searchInput);
                    return true;
                }
                return false;
            }
        });

        loadingView = (SmileyLoadingView) findViewById(R.id.pb_smiley_loading);
        // Tapping the overlay hides it and stops the animation.
        loadingPanel = findViewById(R.id.pb_view);
        loadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
            }
        });
    }

    private void initData() {
        // The launching intent is expected to carry "searchContent". The cursor is placed at the
        // end of that text.
        String searchContent = getIntent().getStringExtra("searchContent");
        searchInput.setText(searchContent);
        searchInput.setSelection(searchContent.length());
        searchPrefs = new PrefsStore(this, "SearchSP");
        tabTitles = new ArrayList<>();
        // Tab order is fixed here: 0 live, 1 TV, 2 radio, 3 on-demand. This must match the order
        // in setupPages and the values stored in AppState.selectedIndex.
        tabTitles.add("直播");
        tabTitles.add("看电视");
        tabTitles.add("听广播");
        tabTitles.add("点播");
        pageViews = new ArrayList<>();
        setupPages(searchContent);
    }

    /**
     * 点击事件
     */
    private void onClick(){
        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // Remembers the tapped tab so the next setupPages, for a new search or a new
                // result screen, opens on it; swiping between pages does not change it. The loop
                // then makes only the tapped tab bold and resets the rest to normal.
                AppState.selectedIndex = position;
                for(int i = 0; i < tabTitles.size(); i++){
                    if(i == position){
                        TextView txt = (TextView) tabLayout.getTabAt(position);
                        txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }else {
                        TextView txt = (TextView) tabLayout.getTabAt(i);
                        txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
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
                // Keeps tab styling in step with swipes, using the same bold and normal rule as
                // tab clicks.
                for (int i = 0; i < tabTitles.size(); i++) {
                    if (i == position) {
                        TextView txt = (TextView) tabLayout.getTabAt(position);
                        txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        TextView txt = (TextView) tabLayout.getTabAt(i);
                        txt.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 1.设置fragment
     */
    private void setupPages(String searchContent) {
        try {
            // Clearing first keeps the list at exactly four pages however many searches are run.
            // Each search creates fresh helper objects and their views.
            pageViews.clear();

            liveFragment = new LiveFragment(this, searchContent);
            pageViews.add(liveFragment.rootView);

            tvFragment = new TvListFragment(this, searchContent);
            pageViews.add(tvFragment.rootView);

            radioFragment = new RadioListFragment(this, searchContent);
            pageViews.add(radioFragment.rootView);

            vodFragment = new VideoFragment(this, searchContent);
            pageViews.add(vodFragment.rootView);

            // Setting the adapter again and rebinding the tab strip makes both pick up the new
            // page views.
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setViewPager(viewPager);

            // Tab 0 is bolded by default. setCurrentItem then moves to the remembered tab, and the
            // page-change listener, once onClick has attached it, restyles the strip when the page
            // actually changes.
            TextView txt = (TextView) tabLayout.getTabAt(0);
            txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            viewPager.setCurrentItem(AppState.selectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存本地搜索记录
     */
    private void saveHistory(String searchContent) {
        // Uses the same format as the entry screen's copy: a new query is prepended to the
        // comma-separated string, and a repeated one leaves the string unchanged.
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
     * 显示动画（结果页的列表加载时调用）
     */
    public static void showLoading() {
        // Null once the owning screen has been destroyed, so calls arriving while no result screen
        // is open do nothing.
        if (loadingPanel == null) {
            return;
        }
        loadingPanel.setVisibility(View.VISIBLE);
        loadingView.start();
    }

    /**
     * 隐藏动画. MoreLiveActivity's list calls it too; while this screen is not open there is
     * no indicator to hide.
     */
    public static void hideLoading() {
        if (loadingPanel == null) {
            return;
        }
        loadingPanel.setVisibility(View.GONE);
        loadingView.stop();
    }

    /**
     * 保存到后台
     *
     * @param searchContent 搜索关键字
     */
    private void addSearchRecord(final String searchContent) throws Exception {
        // The caller has already rebuilt the pages, so unlike the entry screen's version this
        // callback does not navigate. It only reacts to code 10003 by clearing the stored user
        // prefs and AppState.loginInfo.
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
                        if (code == 10003) {
                            PrefsUtil.clearUserPrefs(getApplicationContext());
                            AppState.loginInfo = null;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        requestTask.execute("/LiveBroadcast/AddSearchRecord", params);
    }
}

/*
 * Shows the user's watch history in tabs: live, radio and TV, plus an anchor-show tab when the
 * isVideoClose int in the sp_live PrefsStore is 0. An edit mode lets the user select and delete
 * entries on the current tab. onCreate binds the views and wires the listeners in onClick, then
 * refreshNetworkState either shows the no-network panel or builds the pages in initData; the retry
 * button repeats that check. currentPage is set by the page-change listener and decides which
 * fragment receives select-all, delete and edit-mode calls, each cast to the concrete type
 * expected at that index. isNotEditing and allSelected are reset both by the cancel tap and by the
 * public exitEditMode.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalLiveFragment;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalRadioFragment;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalLiveFragment2;
import com.ralnozo.sjtvim.sjtv.my.history2.HistoricalWatchTvFragment;
import com.ralnozo.sjtvim.sjtv.view.NoScrollViewPager;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MyHistoricalRecordsActivity extends BaseActivity {

    // 顶部左边按钮
    private ImageButton leftButton;
    // 标题
    private TextView titleText;
    // 顶部右边按钮
    private ImageButton rightButton;
    // ViewPager标题
    private SmartTabLayout tabLayout;
    // 观看记录ViewPager
    private NoScrollViewPager viewPager;
    // 标题数据
    private List<String> titles;
    // 观看记录Fragment数组
    private List<Fragment> fragments;
    // 下方背景按钮
    private Button bgButton;
    // 有数据界面
    private RelativeLayout dataLayout;
    // 无网络界面
    private LinearLayout noNetworkLayout;
    // 重试按钮
    private Button retryButton;

    /**
     * These public fragment fields stay null until initData runs online. anchorFragment also stays
     * null whenever isVideoClose is nonzero.
     */
    public HistoricalLiveFragment liveFragment;

    public HistoricalRadioFragment broadcastFragment;

    public HistoricalWatchTvFragment tvFragment;

    public HistoricalLiveFragment2 anchorFragment;
//顶部右边文字
    private TextView rightText;
    /**
     * isNotEditing is true outside edit mode. allSelected holds the select-all toggle state.
     */
    private boolean isNotEditing = true;
    private boolean allSelected = false;
    /**
     * Index into fragments for routing taps; 0 to 3 match the order initData adds live, radio, TV
     * and the anchor show.
     */
    private int currentPage = 0;
    //底部背景的linearLayout
    private LinearLayout bottomLayout;

    private LinearLayout allChooseLayout;

    public TextView allChooseText;
    private TextView deleteText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical_records);
        initViews();
        onClick();
        refreshNetworkState();
    }

    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleText = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        tabLayout = (SmartTabLayout) findViewById(R.id.tab_collection_channel);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_content);
        rightText = (TextView) findViewById(R.id.tv_right_text);
        bgButton = (Button) findViewById(R.id.btn_bg);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_layout_bottom);
        allChooseLayout = (LinearLayout) findViewById(R.id.ll_all_choose);
        allChooseText = (TextView) findViewById(R.id.tv_all_choose);
        deleteText = (TextView) findViewById(R.id.tv_notice_del);
        dataLayout = (RelativeLayout) findViewById(R.id.rl_data);
        noNetworkLayout = (LinearLayout) findViewById(R.id.ll_no_network);
        retryButton = (Button) findViewById(R.id.btn_retry);
        // INVISIBLE keeps the right button's space in the title bar, unlike GONE. The right text
        // starts visible with the "编辑" label.
        rightButton.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("编辑");
        bgButton.setVisibility(View.GONE);
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally empty: only swallows clicks
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        titleText.setText("观看记录");
        // Titles, fragments and root views are kept as three parallel lists, so index i in each
        // refers to the same tab and the same cast type.
        titles = new ArrayList<>();
        titles.add("现场");
        titles.add("广播");
        titles.add("电视");
        fragments = new ArrayList<>();
        final List<View> views = new ArrayList<>();
        liveFragment = new HistoricalLiveFragment(this, titles.get(0));
        fragments.add(liveFragment);
        views.add(liveFragment.rootView);
        broadcastFragment = new HistoricalRadioFragment(this, titles.get(1));
        fragments.add(broadcastFragment);
        views.add(broadcastFragment.rootView);
        tvFragment = new HistoricalWatchTvFragment(this, titles.get(2));
        fragments.add(tvFragment);
        views.add(tvFragment.rootView);
        // The fourth tab is added only when isVideoClose is 0, giving either 3 or 4 pages and
        // titles.
        if (new PrefsStore(this, "sp_live").getInt("isVideoClose") == 0) {
            titles.add("主播秀");
            anchorFragment = new HistoricalLiveFragment2(this, titles.get(3));
            fragments.add(anchorFragment);
            views.add(anchorFragment.rootView);
        }
        // The adapter serves the pre-built root views directly. instantiateItem adds the view at a
        // position and returns that same view as the key, so isViewFromObject is an identity check
        // and destroyItem removes the view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }

            @Override
            public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
                return arg0 == arg1;
            }
        });
        // Resets currentPage to match the pager's first page, which onPageSelected does not
        // report. initData can run more than once through the retry button.
        currentPage = 0;
        // The tab layout reads its titles from getPageTitle, so it must be bound after setAdapter.
        // Tab 0 is then bolded by hand.
        tabLayout.setViewPager(viewPager);

        ((TextView) tabLayout.getTabAt(0)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 998 from a started activity also finishes this one; super is still
        // called afterwards.
        if (resultCode == 998)
            finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHistoricalRecordsActivity.this.finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored first, because the select-all, delete and edit handlers all index
                // fragments by currentPage.
                currentPage = position;
                // Bolds only the tab at position and sets every other tab to normal. For example,
                // position 1 bolds the radio tab.
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        ((TextView) tabLayout.getTabAt(position))
                                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        ((TextView) tabLayout.getTabAt(i))
                                .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                // The edit text is shown only if the newly selected tab has entries: recordList is
                // checked for the live and radio tabs, and records for the TV and anchor-show
                // tabs.
                switch (position) {
                    case 0:
                        if (liveFragment.recordList.size() > 0) {
                            rightText.setVisibility(View.VISIBLE);
                        } else {
                            rightText.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (broadcastFragment.recordList.size() > 0) {
                            rightText.setVisibility(View.VISIBLE);
                        } else {
                            rightText.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if(tvFragment.records.size() > 0){
                            rightText.setVisibility(View.VISIBLE);
                        }else {
                        rightText.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                       if (anchorFragment.records.size() > 0){
                           rightText.setVisibility(View.VISIBLE);
                       }else {
                           rightText.setVisibility(View.GONE);
                       }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        allChooseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the activity's icon and its allSelected flag, then calls the
                // current fragment's toggleSelectAll. For example, the first tap after entering
                // edit mode sets allSelected to true and shows the selected icon.
                if (allSelected) {
                    setAllChooseUnselected();
                    allSelected = false;
                } else {
                    setAllChooseSelected();
                    allSelected = true;
                }
                switch (currentPage) {
                    case 0: {
                        ((HistoricalLiveFragment) fragments.get(currentPage)).toggleSelectAll();
                        break;
                    }
                    case 1: {
                        ((HistoricalRadioFragment) fragments.get(currentPage)).toggleSelectAll();
                        break;
                    }
                    case 2: {
                        ((HistoricalWatchTvFragment) fragments.get(currentPage)).toggleSelectAll();
                        break;
                    }
                    case 3: {
                        ((HistoricalLiveFragment2) fragments.get(currentPage)).toggleSelectAll();
                        break;
                    }
                }
            }
        });
        //删除按钮
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected entries are deleted only in the visible tab's fragment, using the
                // cast type for that index.
                switch (currentPage) {
                    case 0: {
                        ((HistoricalLiveFragment) fragments.get(currentPage)).deleteSelected();
                        break;
                    }
                    case 1: {
                        ((HistoricalRadioFragment) fragments.get(currentPage)).deleteSelected();
                        break;
                    }
                    case 2: {
                        ((HistoricalWatchTvFragment) fragments.get(currentPage)).deleteSelected();
                        break;
                    }
                    case 3: {
                        ((HistoricalLiveFragment2) fragments.get(currentPage)).deleteSelected();
                        break;
                    }
                }
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fragments is null when initData has not run because the device was offline, so
                // the tap is ignored rather than indexing a null list.
                if (fragments == null) return;
                // Entering edit mode sets the label to "取消" and locks paging so currentPage stays
                // valid. It then shows the click-blocking background and the bottom bar, enables
                // edit mode on the current fragment only, and shows the unselected select-all
                // icon.
                if (isNotEditing) {
                    isNotEditing = false;
                    rightText.setText("取消");
                    viewPager.setNoScroll(true);
                    bgButton.setVisibility(View.VISIBLE);
                    switch (currentPage) {
                        case 0: {
                            ((HistoricalLiveFragment) fragments.get(currentPage)).setEditMode(true);
                            break;
                        }
                        case 1: {
                            ((HistoricalRadioFragment) fragments.get(currentPage)).setEditMode(true);
                            break;
                        }
                        case 2: {
                            ((HistoricalWatchTvFragment) fragments.get(currentPage)).setEditMode(true);
                            break;
                        }
                        case 3: {
                            ((HistoricalLiveFragment2) fragments.get(currentPage)).setEditMode(true);
                            break;
                        }
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                    setAllChooseUnselected();
                } else {
                    // Leaving edit mode runs the same steps as the public exitEditMode, so both
                    // paths leave identical state.
                    isNotEditing = true;
                    rightText.setText("编辑");
                    viewPager.setNoScroll(false);
                    // setViewPager is run again after scrolling is re-enabled, which rebuilds the
                    // tab views from the adapter's titles.
                    tabLayout.setViewPager(viewPager);
                    bgButton.setVisibility(View.GONE);
                    switch (currentPage) {
                        case 0: {
                            ((HistoricalLiveFragment) fragments.get(currentPage)).setEditMode(false);
                            break;
                        }
                        case 1: {
                            ((HistoricalRadioFragment) fragments.get(currentPage)).setEditMode(false);
                            break;
                        }
                        case 2: {
                            ((HistoricalWatchTvFragment) fragments.get(currentPage)).setEditMode(false);
                            break;
                        }
                        case 3: {
                            ((HistoricalLiveFragment2) fragments.get(currentPage)).setEditMode(false);
                            break;
                        }
                    }
                    bottomLayout.setVisibility(View.GONE);
                    // Cleared so that the first select-all tap of the next edit session takes the
                    // selecting branch.
                    allSelected = false;
                }
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNetworkState();
            }
        });
    }

    /**
     * Swaps only the left compound drawable of the select-all label, using intrinsic bounds so no
     * setBounds call is needed.
     */
    public void setAllChooseUnselected() {
        Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_notice_not_select);
        allChooseText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    public void setAllChooseSelected() {
        Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_notice_select);
        allChooseText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
    }

    /**
     * Public counterpart of the cancel branch of the right-text click, with the same steps in the
     * same order. It does not change the select-all icon, which the enter branch sets to
     * unselected each time.
     */
    public void exitEditMode() {
        isNotEditing = true;
        rightText.setText("编辑");
        viewPager.setNoScroll(false);
        tabLayout.setViewPager(viewPager);
        bgButton.setVisibility(View.GONE);
        switch (currentPage) {
            case 0: {
                ((HistoricalLiveFragment) fragments.get(currentPage)).setEditMode(false);
                break;
            }
            case 1: {
                ((HistoricalRadioFragment) fragments.get(currentPage)).setEditMode(false);
                break;
            }
            case 2: {
                ((HistoricalWatchTvFragment) fragments.get(currentPage)).setEditMode(false);
                break;
            }
            case 3:{
                ((HistoricalLiveFragment2) fragments.get(currentPage)).setEditMode(false);
                break;
            }
        }
        bottomLayout.setVisibility(View.GONE);
        allSelected = false;
    }

    /**
     * Applies to the right text whichever tab is showing, because the caller's position is not
     * checked.
     */
    public void setRightTextVisible(boolean isVisible) {

        if (isVisible) {
            rightText.setVisibility(View.VISIBLE);
        } else {
            rightText.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新网络状态
     */
    private void refreshNetworkState() {
        // When offline, the data layout is hidden and no pages are built, so fragments stays null.
        // When online, the data layout is shown and initData creates new lists and a new adapter.
        if (!NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
            dataLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.VISIBLE);
            noNetworkLayout.setVisibility(View.GONE);
            initData();
        }
    }
}

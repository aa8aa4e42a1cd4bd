/*
 * Shows the user's saved items in swipeable tabs: news, TV and radio, plus an anchor tab when the
 * isVideoClose int in the sp_live PrefsStore is 0. From the current tab the user can select items
 * and delete them. onCreate binds the views and wires the listeners, then refreshNetworkState
 * either shows the no-network panel or builds the pages through initData; the retry button runs
 * that check again. currentPage is updated by the page-change listener and sends each edit,
 * select-all and delete tap to the fragment at that index. isEditing decides whether a tap on the
 * right-hand text enters or leaves edit mode.
 */
package com.ralnozo.sjtvim.sjtv.my;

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

import com.chaychan.uikit.refreshlayout.BGARefreshLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.sjtv.my.history2.AnchorCollectionFragment;
import com.ralnozo.sjtvim.sjtv.my.history2.CollectionFragment;
import com.ralnozo.sjtvim.sjtv.view.NoScrollViewPager;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseActivity {

    private ImageButton leftButton;
    private TextView titleText;
    private ImageButton rightButton;
    private SmartTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List<String> titles;
    private List<Fragment> fragments;
    /**
     * These public fragment fields stay null until initData runs with a network available.
     * anchorFragment also stays null whenever isVideoClose is nonzero.
     */
    public CollectionFragment newsFragment;
    public CollectionFragment tvFragment;
    public CollectionFragment radioFragment;
    public AnchorCollectionFragment anchorFragment;
    /**
     * Lets onResume skip the reload on the first resume right after onCreate, so only a later
     * return to this screen refreshes the current tab.
     */
    private boolean isFirstResume = true;
    public LinearLayout bottomLayout;
    public TextView allChooseText;
    public TextView rightText;
    private Button bgButton;
    /**
     * True from enterEditMode until exitEditMode; the right-text click reads it to choose which of
     * the two to call.
     */
    private boolean isEditing = false;
    /**
     * Index of the selected tab, set in onPageSelected; 0 to 3 map to news, TV, radio and anchor,
     * in the order initData adds them.
     */
    private int currentPage = 0;
    private RelativeLayout dataLayout;
    private LinearLayout noNetworkLayout;
    private Button retryButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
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
        bgButton = (Button) findViewById(R.id.btn_bg);
        dataLayout = (RelativeLayout) findViewById(R.id.rl_data);
        noNetworkLayout = (LinearLayout) findViewById(R.id.ll_no_network);
        retryButton = (Button) findViewById(R.id.btn_retry);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_collection_bottom);
        rightText = (TextView) findViewById(R.id.tv_right_text);
        // The edit text starts hidden and only appears once the current tab reports entries,
        // either through setRightTextVisible or through a page switch.
        rightText.setVisibility(View.GONE);
        rightText.setText("编辑");
        // The full-size background button is shown only in edit mode. Its empty listener consumes
        // taps so they do not reach the views beneath it.
        bgButton.setVisibility(View.GONE);
        bgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Intentionally empty: only swallows clicks
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One control toggles both ways: its label reads "编辑" outside edit mode and "取消"
                // inside it.
                if (!isEditing) {
                    enterEditMode();
                } else {
                    exitEditMode();
                }
            }
        });
        allChooseText = (TextView) findViewById(R.id.tv_collection_all_choose);
        findViewById(R.id.ll_collection_all_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all goes only to the fragment on screen. A currentPage outside 0 to 3
                // matches no case and does nothing.
                switch (currentPage) {
                    case 0: {
                        newsFragment.toggleSelectAll();
                        break;
                    }
                    case 1: {
                        tvFragment.toggleSelectAll();
                        break;
                    }
                    case 2: {
                        radioFragment.toggleSelectAll();
                        break;
                    }
                    case 3: {
                        anchorFragment.toggleSelectAll();
                        break;
                    }
                }
            }
        });
        findViewById(R.id.tv_collection_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is routed the same way as select-all, so only the visible tab's selected
                // items are removed.
                switch (currentPage) {
                    case 0: {
                        newsFragment.deleteSelected();
                        break;
                    }
                    case 1: {
                        tvFragment.deleteSelected();
                        break;
                    }
                    case 2: {
                        radioFragment.deleteSelected();
                        break;
                    }
                    case 3: {
                        anchorFragment.deleteSelected();
                        break;
                    }
                }
            }
        });
        rightButton.setVisibility(View.GONE);
    }

    /**
     * Applies the change only when position equals the pager's current item, so a tab that is not
     * on screen cannot change the button for the one that is. Example: while tab 1 is showing, a
     * call with position 2 and visiable true is ignored.
     */
    public void setRightTextVisible(boolean visiable, int position) {
        if (position == viewPager.getCurrentItem()) {
            if (visiable) {
                rightText.setVisibility(View.VISIBLE);
            } else {
                rightText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds titles, fragments and each fragment's root view as three parallel lists, so index i
     * in each refers to the same tab. The anchor entry is appended only when isVideoClose is 0,
     * which gives either 3 or 4 pages.
     */
    private void initData() {
        titleText.setText("我的收藏");
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        final List<View> views = new ArrayList<>();
        titles.add("新闻");
        newsFragment = new CollectionFragment(this, titles.get(0));
        views.add(newsFragment.rootView);
        fragments.add(newsFragment);
        titles.add("电视");
        tvFragment = new CollectionFragment(this, titles.get(1));
        views.add(tvFragment.rootView);
        fragments.add(tvFragment);
        titles.add("广播");
        radioFragment = new CollectionFragment(this, titles.get(2));
        views.add(radioFragment.rootView);
        fragments.add(radioFragment);
        if(new PrefsStore(this,"sp_live").getInt("isVideoClose") == 0){
            titles.add("主播");
            anchorFragment = new AnchorCollectionFragment(this,titles.get(3));
            views.add(anchorFragment.rootView);
            fragments.add(anchorFragment);
        }
        // The adapter serves the pre-built root views directly. instantiateItem adds the view at a
        // position to the container and returns that same view as the page key, so
        // isViewFromObject is an identity check and destroyItem simply removes the view.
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
        // Tabs are bound after the adapter is set, because the tab layout takes its tab titles
        // from getPageTitle. Tab 0 is bolded here by hand, since onPageSelected is not called for
        // the initial page.
        tabLayout.setViewPager(viewPager);
        ((TextView) tabLayout.getTabAt(0)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void onClick() {
        /*
            返回上一级
         */
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCollectionActivity.this.finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the page before anything else, because the edit, select-all and delete
                // handlers all index by currentPage.
                currentPage = position;
                // Bolds only the selected tab and resets the rest. For example, position 2 makes
                // tab 2 bold and tabs 0, 1 and 3 normal.
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        ((TextView) tabLayout.getTabAt(position))
                                .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        ((TextView) tabLayout.getTabAt(i))
                                .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                // The edit text is shown only when the newly selected tab has entries: collections
                // is checked for the three CollectionFragment tabs and anchors for the anchor tab.
                switch (position) {
                    case 0: {
                        if (newsFragment.collections.isEmpty()) {
                            rightText.setVisibility(View.GONE);
                        } else {
                            rightText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 1: {
                        if (tvFragment.collections.isEmpty()) {
                            rightText.setVisibility(View.GONE);
                        } else {
                            rightText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 2: {
                        if (radioFragment.collections.isEmpty()) {
                            rightText.setVisibility(View.GONE);
                        } else {
                            rightText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case 3:  {
                        if (anchorFragment.anchors.isEmpty()){
                            rightText.setVisibility(View.GONE);
                        }else {
                            rightText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshNetworkState();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload is skipped on the first resume, and also when fragments is null because
        // initData never ran while offline. Otherwise the current page's fragment is cast to
        // BGARefreshLayoutDelegate and asked to begin refreshing, so every page fragment must
        // implement that interface.
        if (!isFirstResume && fragments != null) {
            ((BGARefreshLayout.BGARefreshLayoutDelegate) fragments.get(viewPager.getCurrentItem())).onBGARefreshLayoutBeginRefreshing(null);
        }
        // Cleared after the check, so every later resume reloads the visible tab.
        isFirstResume = false;
    }

    /**
     * Locks paging with setNoScroll(true) so currentPage cannot change mid-edit. It then shows the
     * click-blocking background and the bottom bar and switches the label. Edit mode is turned on
     * only for the current fragment: indices 0 to 2 are cast to CollectionFragment and index 3 to
     * AnchorCollectionFragment, matching initData's order.
     */
    public void enterEditMode() {
        isEditing = true;
        viewPager.setNoScroll(true);
        bgButton.setVisibility(View.VISIBLE);
        rightText.setText("取消");
        bottomLayout.setVisibility(View.VISIBLE);
        switch (currentPage) {
            case 0: {
                ((CollectionFragment) fragments.get(currentPage)).setEditMode(true);
                break;
            }
            case 1: {
                ((CollectionFragment) fragments.get(currentPage)).setEditMode(true);
                break;
            }
            case 2: {
                ((CollectionFragment) fragments.get(currentPage)).setEditMode(true);
                break;
            }
            case 3: {
                ((AnchorCollectionFragment) fragments.get(currentPage)).setEditMode(true);
                break;
            }
        }
    }

    /**
     * Reverses each step of enterEditMode on the current fragment. It also resets the select-all
     * icon, so the next edit session starts with an empty box.
     */
    public void exitEditMode() {
        isEditing = false;
        viewPager.setNoScroll(false);
        bgButton.setVisibility(View.GONE);
        rightText.setText("编辑");
        bottomLayout.setVisibility(View.GONE);
        switch (currentPage) {
            case 0: {
                ((CollectionFragment) fragments.get(currentPage)).setEditMode(false);
                break;
            }
            case 1: {
                ((CollectionFragment) fragments.get(currentPage)).setEditMode(false);
                break;
            }
            case 2: {
                ((CollectionFragment) fragments.get(currentPage)).setEditMode(false);
                break;
            }
            case 3: {
                ((AnchorCollectionFragment) fragments.get(currentPage)).setEditMode(false);
                break;
            }
        }
        setAllChooseUnselected();
    }

    /**
     * Replaces only the left compound drawable of the select-all label. Using intrinsic bounds
     * means no manual setBounds call is needed.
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
     * Connectivity is checked through the application instance. When offline, the data layout is
     * hidden and no pages are built. When online, the data is shown and initData is called, which
     * creates new lists and a new adapter on each call.
     */
    private void refreshNetworkState() {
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

/*
 * Hosts three tabbed pages in a NoScrollViewPager driven by a SmartTabLayout. Two pages are
 * WebFragment views and the third is a HomeNewsFragment view built from the first entry of the
 * static HiActivitiesFragment.categories. The starting tab comes from the intent extra "pos". The
 * active tab's label is styled bold, red and size 17, and the other labels normal, black and size
 * 15. Tapping the third tab asks MainActivity to switch tabs and closes this screen. On destroy,
 * the shared RecommendFragment.selectedTab is reset to 0.
 */
package com.ralnozo.sjtvim.sjtv.channel;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.bybus.RecommendFragment;
import com.ralnozo.sjtvim.sjtv.hiactivities.HiActivitiesFragment;
import com.ralnozo.sjtvim.sjtv.information.fragment.HomeNewsFragment;
import com.ralnozo.sjtvim.sjtv.view.NoScrollViewPager;
import com.ralnozo.sjtvim.sjtv.webactivity.WebFragment;

import java.util.ArrayList;
import java.util.List;

public class TabChannelActivity extends BaseActivity {

    private ImageButton backButton;
    private SmartTabLayout tabLayout;
    private NoScrollViewPager viewPager;

    /**
     * Serves as the pager's page titles and as the bound of the restyling loops, so its order and
     * size (three) must match pages.
     */
    private List<String> titles;
    /**
     * Index of the tab shown first, read from the "pos" extra in initTabsAndPager.
     */
    private int position = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_channel);
        this.initViews();
        this.initTabsAndPager();
        this.onClick();
    }

    @Override
    protected void onDestroy() {
        // Clears static state shared with RecommendFragment before this screen goes away.
        RecommendFragment.selectedTab = 0;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initViews() {

        backButton = findViewById(R.id.imgbtn_back);
        tabLayout = findViewById(R.id.tab_channel);
        viewPager = findViewById(R.id.vp_content);
        viewPager.setNoScroll(true);
    }

    private void initTabsAndPager() {
        // The tab index expected is 0 to 2, matching the three pages; without the extra, the first
        // tab is used.
        position = getIntent().getIntExtra("pos",0);
        titles = new ArrayList<>();
        titles.add("听广播");
        titles.add("看电视");
        titles.add("进直播");
        // Each page's rootView is created once and kept here, so the adapter adds and removes the
        // same View objects on every pass.
        final List<View> pages = new ArrayList<>();
        pages.add((new WebFragment(this, titles.get(0), "", "radioList")).rootView);
        pages.add((new WebFragment(this, titles.get(1), "", "TvList")).rootView);
        // Both the categories object and its data list are checked, and only index 0 of the data
        // is read; if either is null, the news page gets an empty id, type -1 and an empty title.
        if (null != HiActivitiesFragment.categories) {
            if (null != HiActivitiesFragment.categories.getData()) {
                pages.add((new HomeNewsFragment(this,
                        HiActivitiesFragment.categories.getData().get(0).getId() + "",
                        HiActivitiesFragment.categories.getData().get(0).getType(),
                        HiActivitiesFragment.categories.getData().get(0).getTitle())
                ).rootView);
            } else {
                pages.add((new HomeNewsFragment(this, "", -1, "")).rootView);
            }
        } else {
            pages.add((new HomeNewsFragment(this, "", -1, "")).rootView);
        }

        // The adapter returns the page View itself as the item key, which is why isViewFromObject
        // compares by identity and destroyItem removes that same view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View arg0, @NonNull Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pages.get(position));
            }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });

        // setViewPager builds the tabs from the adapter's page titles, so it runs after
        // setAdapter.
        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(position);

        // Highlights the starting tab directly, because onPageSelected is not called here. For
        // example, with pos 0, setCurrentItem(0) on a pager already at 0 selects nothing new, and
        // the listener is only attached later in onClick.
        TextView tv = (TextView) tabLayout.getTabAt(position);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextColor(getResources().getColor(R.color.Red1));
        tv.setTextSize(17);

    }

    private void onClick() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
            @Override
            public void onTabClicked(int position) {
                // The third tab is never styled here: it switches MainActivity via selectTab(1, 0)
                // and finishes this activity.
                if (2 == position) {
                    MainActivity.instance.selectTab(1, 0);
                    finish();
                } else {
                    // Restyles every label. For example, tapping tab 1 makes label 1 bold, red and
                    // size 17, and labels 0 and 2 normal, black and size 15.
                    for (int i = 0; i < titles.size(); i++) {
                        if (i == position) {
                            TextView tv = (TextView) tabLayout.getTabAt(position);
                            tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                            tv.setTextColor(getResources().getColor(R.color.Red1));
                            tv.setTextSize(17);
                        } else {
                            TextView tv = (TextView) tabLayout.getTabAt(i);
                            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                            tv.setTextColor(getResources().getColor(R.color.black));
                            tv.setTextSize(15);
                        }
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
                // Uses the same styling rules as the tab click handler, so labels also follow page
                // changes made through setCurrentItem.
                for (int i = 0; i < titles.size(); i++) {
                    if (i == position) {
                        TextView tv = (TextView) tabLayout.getTabAt(position);
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tv.setTextColor(getResources().getColor(R.color.Red1));
                        tv.setTextSize(17);
                    } else {
                        TextView tv = (TextView) tabLayout.getTabAt(i);
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        tv.setTextColor(getResources().getColor(R.color.black));
                        tv.setTextSize(15);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}

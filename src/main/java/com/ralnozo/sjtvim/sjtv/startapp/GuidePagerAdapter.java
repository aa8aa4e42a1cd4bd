/*
 * Serves prebuilt guide views to a ViewPager. instantiateItem adds the view at a position to the
 * pager and returns that same view as the page key, which isViewFromObject matches by identity.
 */
package com.ralnozo.sjtvim.sjtv.startapp;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 引导页面的适配器
 */
public class GuidePagerAdapter extends PagerAdapter {

    private List<View> views;

    public void setViews(List<View> views) {
        this.views = views;
    }


    @Override
    public int getCount() {
        // setViews must run before the adapter is attached, because the count comes from that
        // list.
        return views.size();
    }

    @Override
    public void destroyItem(View container, int position, Object obj) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View container, Object obj) {
        return container == obj;
    }
}

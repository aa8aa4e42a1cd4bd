/*
 * Creates a new FIT_CENTER ImageView for each page, loads the string at that index with
 * ImageLoaderUtils.loadLiveImage, and removes the view in destroyItem. getItemPosition is not
 * overridden, so PagerAdapter's default keeps existing pages after notifyDataSetChanged and only
 * getCount is re-read.
 */
package com.ralnozo.sjtvim.sjtv.community.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 查看图片：每页一张网络图片，整张显示在页面中。
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageList;

    public PhotoPagerAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so identity comparison
        // matches it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoaderUtils.loadLiveImage(context, imageView, imageList.get(position));
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

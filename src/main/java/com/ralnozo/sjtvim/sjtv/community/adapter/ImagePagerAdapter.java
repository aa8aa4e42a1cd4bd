/*
 * Creates one fresh ImageView per page, loads the string at that index through
 * ImageLoaderUtils.loadLiveImage, and removes it again in destroyItem; pages are never reused. The
 * list is held by reference, so the caller edits that same list and then calls
 * notifyDataSetChanged. For example, with 5 images and index 1 deleted, getCount drops to 4 and
 * the rebuilt page 1 shows what was image 2.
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
 * 查看大图：每页一张图片。列表删减后 notifyDataSetChanged 会重建全部页面。
 */
public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> imageList;

    public ImagePagerAdapter(Context context, ArrayList<String> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList == null ? 0 : imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so identity comparison is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 删除图片后页面内容会移动，所以每页都重新创建
        return POSITION_NONE;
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

/*
 * Shows the selected local image paths as 80dp square thumbnails loaded from files through the
 * shared Picasso instance, and while fewer than MAX_COUNT are chosen adds one extra cell with the
 * system add icon. updateData swaps in a new list and redraws; getItem returns null for the add
 * cell so callers can tell it apart.
 */
package com.ralnozo.sjtvim.sjtv.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.PicassoHolder;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布页的图片九宫格：已选图片的缩略图，未满 9 张时最后一格是添加按钮。
 */
public class PicGridAdapter extends BaseAdapter {
    private static final int MAX_COUNT = 9;

    private Context context;
    private ArrayList<String> picList;

    public PicGridAdapter(Context context, ArrayList<String> picList) {
        this.context = context;
        this.picList = picList;
    }

    public void updateData(ArrayList<String> picList) {
        this.picList = picList;
        notifyDataSetChanged();
    }

    private int picCount() {
        return picList == null ? 0 : picList.size();
    }

    @Override
    public int getCount() {
        // With 3 pictures this gives 4 cells, the last being the add cell; with 9 it gives 9 and
        // no add cell.
        return picCount() < MAX_COUNT ? picCount() + 1 : picCount();
    }

    @Override
    public Object getItem(int position) {
        return position < picCount() ? picList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int size = (int) CommonUtils.dpToPx(80, context);
        // Every view this adapter returns is an ImageView, so a recycled convertView can be cast
        // directly.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Positions below picCount are pictures; the one position past them is the add cell.
        if (position < picCount()) {
            PicassoHolder.getInstance(context.getApplicationContext()).getPicasso()
                    .load(new File(picList.get(position))).resize(size, size).centerCrop().into(imageView);
        } else {
            imageView.setImageResource(android.R.drawable.ic_menu_add);
        }
        return imageView;
    }
}

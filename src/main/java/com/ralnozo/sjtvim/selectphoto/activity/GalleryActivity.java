/*
 * Pages through the images in the shared BitmapUtils.cache, keeps the shown index in current and
 * displays it as a 1-based count. The page adapter reads the cache directly, so removing an image
 * from the cache and notifying the adapter rebuilds the pages. sendOriginal is static so
 * AlbumActivity can read the choice after this screen ends, whether by OK or by back.
 */
package com.ralnozo.sjtvim.selectphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdkjar.chat.BitmapUtils;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.selectphoto.zoom.PhotoView;
import com.ralnozo.sjtvim.selectphoto.zoom.ViewPagerFixed;

/**
 * Preview of the picked photos (BitmapUtils.cache), one per page, from the page "position". The
 * "original" box sets sendOriginal; with "isShowSelect" the current photo can be taken out of the
 * selection. OK returns RESULT_OK with "isSendOriginal".
 */
public class GalleryActivity extends BaseActivity {

    /**
     * Whether the picked photos are sent in their original size; the pickers reset it when they
     * open.
     */
    public static boolean sendOriginal = false;

    private ViewPagerFixed pager;
    private TextView countText;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_preview);
        boolean showSelect = getIntent().getBooleanExtra("isShowSelect", false);
        // Defaults to the first page; an index past the end is reset to 0 further down.
        current = getIntent().getIntExtra("position", 0);

        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        CheckBox original = (CheckBox) findViewById(R.id.cb_preview_original);
        // The box starts from the shared value and writes it back on each change, so leaving with
        // back keeps the change as well.
        original.setChecked(sendOriginal);
        original.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendOriginal = isChecked;
            }
        });
        View removeButton = findViewById(R.id.tv_preview_remove);
        removeButton.setVisibility(showSelect ? View.VISIBLE : View.GONE);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound check keeps a stale index from throwing when the cache has shrunk.
                if (current < BitmapUtils.cache.size()) {
                    BitmapUtils.cache.remove(current);
                    // Together with POSITION_NONE, this makes the pager drop and recreate every
                    // page.
                    pager.getAdapter().notifyDataSetChanged();
                    if (BitmapUtils.cache.isEmpty()) {
                        // With nothing left to show, the screen closes without a result.
                        finish();
                        return;
                    }
                    // Keeps the index in range: with 3 images and the last one (index 2) removed,
                    // the size becomes 2 and current becomes 1.
                    current = Math.min(current, BitmapUtils.cache.size() - 1);
                    showCount();
                }
            }
        });
        findViewById(R.id.preview_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isSendOriginal", sendOriginal);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        countText = (TextView) findViewById(R.id.tv_preview_count);
        pager = (ViewPagerFixed) findViewById(R.id.preview_pager);
        pager.setAdapter(new PhotoPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                showCount();
            }
        });
        // An index past the end, say 5 with 3 images, starts on the first page.
        if (current >= BitmapUtils.cache.size()) {
            current = 0;
        }
        pager.setCurrentItem(current);
        showCount();
    }

    private void showCount() {
        // Shows the index 1-based, so index 1 of 3 reads 2/3.
        countText.setText((current + 1) + "/" + BitmapUtils.cache.size());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return BitmapUtils.cache.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is reported as gone after notifyDataSetChanged, so a removal that shifts
            // indices never leaves a page showing the wrong image.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built anew and loads its bitmap from the image's path; if loading
            // throws, the no-picture image is shown instead.
            PhotoView photoView = new PhotoView(GalleryActivity.this);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try {
                Bitmap bitmap = BitmapUtils.loadMedium(BitmapUtils.cache.get(position).getImagePath());
                photoView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                photoView.setImageResource(R.drawable.plugin_camera_no_pictures);
            }
            container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view itself is the key object, which isViewFromObject compares by identity.
            container.removeView((View) object);
        }
    }
}

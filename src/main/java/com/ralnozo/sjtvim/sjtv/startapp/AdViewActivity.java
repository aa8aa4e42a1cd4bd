/*
 * Shows the guide records that StartAppActivity loaded into RecordStore, one image page per record
 * in a ViewPager with a matching row of indicator dots. The way out to MainActivity is from the
 * last page: through the skip button, a tap on a non-link image, or the return from a link page.
 * Each exit first writes isGuide = 1 into the sp_guide store, which StartAppActivity reads into
 * guideState. finish() empties RecordStore, so the records last only as long as this screen.
 */
package com.ralnozo.sjtvim.sjtv.startapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.bybus.model.BusRecord;
import com.ralnozo.sjtvim.bybus.model.RecordStore;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.work.WebViewForTKZActivity;

import java.util.ArrayList;
import java.util.List;

public class AdViewActivity extends BaseActivity {
    /**
     * 声明ViewPager
     */
    private ViewPager viewPager;
    /**
     * 适配器
     */
    private GuidePagerAdapter pagerAdapter;

    /**
     * 管理图片的集合
     */
    private List<View> guideViews = new ArrayList<>();
    private LinearLayout pageIndicator;
    private TextView skipButton;
    /**
     * Index of the page last reported by onPageSelected, starting at 0. The click handlers and
     * onActivityResult use it to pick the record and to test for the last page.
     */
    private int currentPosition;
    private PrefsStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.banner_viewpager);
        prefs = new PrefsStore(this, "sp_guide");
        initViews();
        initGuides();
    }

    @Override
    public void finish() {
        // Every exit through finish() drops the guide records, including both routes to
        // MainActivity.
        super.finish();
        // 1.清空记录
        RecordStore.clearRecords();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_ad);
        pageIndicator = (LinearLayout) findViewById(R.id.ll_guide_point);
        skipButton = (TextView) findViewById(R.id.tv_ad_skip);
        // The skip button is visible only on the last page, or when there is a single page. Its
        // click marks the guide as seen before leaving.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefsStore prefs = new PrefsStore(AdViewActivity.this, "sp_guide");
                prefs.putInt("isGuide", 1);
                Log.e("---isGuide2---", AdViewActivity.this.prefs.getInt("isGuide") + "");
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                AdViewActivity.this.finish();
            }
        });
    }


    private void initGuides() {
        // Builds one page and one dot per record in RecordStore order, so page i, dot i and record
        // i line up. With no records there are no pages or dots.
        for (int i = 0; i < RecordStore.getRecords().size(); i++) {
            View view = View.inflate(this, R.layout.item_guide, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_guide);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the record at the page showing when the tap happens, not the loop
                    // index. The fields hold what parseAdList stored: position is isLink, name the
                    // link URL, number the title and title the image URL.
                    BusRecord record = RecordStore.getRecords().get(currentPosition);
                    if (record.getPosition() == 1) {
                        Intent intent = new Intent(getApplicationContext(), WebViewForTKZActivity.class);
                        intent.putExtra("url", record.getName());
                        intent.putExtra("title", record.getNumber());
                        startActivityForResult(intent, 886);
                    } else {
                        // A non-link image ends the guide only on the last page; on earlier pages
                        // the tap does nothing.
                        if (currentPosition == RecordStore.getRecords().size() - 1) {
                            PrefsStore prefs = new PrefsStore(AdViewActivity.this, "sp_guide");
                            prefs.putInt("isGuide", 1);
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            AdViewActivity.this.finish();
                        }
                    }
                }
            });
            ImageLoaderUtils.loadLiveImage(getApplicationContext(), imageView, RecordStore.getRecords().get(i).getTitle());
            guideViews.add(view);

            ImageView pointIv = new ImageView(getApplicationContext());
            pointIv.setPadding(0, 0, 15, 0);
            pointIv.setImageResource(R.drawable.page);
            pageIndicator.addView(pointIv);
        }

        // A single page is already the last page, and no page change happens for it, so skip is
        // shown from the start.
        if (guideViews.size() == 1) {
            skipButton.setVisibility(View.VISIBLE);
        } else {
            skipButton.setVisibility(View.GONE);
        }

        updatePageIndicator(0);

        pagerAdapter = new GuidePagerAdapter();
        pagerAdapter.setViews(guideViews);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Example: with 3 records, position 2 shows the skip button, and positions 0 and 1
                // hide it.
                if ((RecordStore.getRecords().size() - 1) != position) {
                    skipButton.setVisibility(View.GONE);
                } else {
                    skipButton.setVisibility(View.VISIBLE);
                }
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
    }

    // 滑动页面指示器
    private void updatePageIndicator(int position) {
        // Example: with 3 dots and position 1, dot 1 gets page_now and dots 0 and 2 get page.
        for (int i = 0; i < pageIndicator.getChildCount(); i++) {
            ImageView imageView = (ImageView) pageIndicator.getChildAt(i);
            if (i == position) {
                imageView.setImageResource(R.drawable.page_now);
            } else {
                imageView.setImageResource(R.drawable.page);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 886 is the request code used when a link image opens WebViewForTKZActivity. Coming back
        // moves on only if that link was on the last page; otherwise the guide stays open.
        if (requestCode == 886) {
            if (currentPosition == RecordStore.getRecords().size() - 1) {
                PrefsStore prefs = new PrefsStore(this, "sp_guide");
                prefs.putInt("isGuide", 1);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * A read-only pager for viewing photos, with a back button that closes it; its page-change
 * callbacks do nothing. The "from" extra selects the source. A value of 2 shows the single path in
 * "img". Any other value, including a missing extra, shows the pics of the LiveBean passed as
 * "bean", starting at the one-based "type". The source is chosen first in initViews, and initPager
 * then builds the adapter over the resulting list.
 */
package com.ralnozo.sjtvim.sjtv.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.bean.LiveBean;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.community.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

/**
     * 查看图片
 */
public class ShowPhotoActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ArrayList<String> imageList;
    private PhotoPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * The start position is one-based; initPager subtracts 1 to get the pager index.
     */
    private int startPosition;
    private ImageButton backButton;
    private LiveBean liveBean;
    /**
     * -1 is the value when the "from" extra is absent, which sends initViews to the LiveBean
     * branch.
     */
    private int fromSource = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(ShowPhotoActivity.this,R.color.heise,true);
        setContentView(R.layout.activity_show_photo);

        initViews();
        initPager();
        onClick();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.imgbtn_back);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fromSource = getIntent().getIntExtra("from",-1);
        if (2 == fromSource){
            // A start position of 1 becomes pager index 0, the only page in this single-image
            // list.
            startPosition = 1;
            String img = getIntent().getStringExtra("img");
            imageList = new ArrayList<>();
            imageList.add(img);
        }else {
            // The value is one-based. For example, a type of 3 opens the third picture, at pager
            // index 2.
            startPosition = getIntent().getIntExtra("type", 0);
            liveBean = (LiveBean) getIntent().getSerializableExtra("bean");
            imageList = (ArrayList<String>) liveBean.getPics();
        }

    }

    private void initPager() {
        adapter = new PhotoPagerAdapter(this, imageList);
        viewPager.setAdapter(adapter);
        // The conversion from the one-based start position to the zero-based pager index happens
        // here.
        viewPager.setCurrentItem(startPosition-1);
    }

    private void onClick(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

/*
 * A full-screen pager over image paths passed in "img_list", opening at "position" and showing an
 * "n/total" counter, where the user can delete the current image after confirming. The position
 * field tracks the shown index: swipes update it in onPageSelected, and deletions clamp it. Every
 * exit path goes through finishWithResult, which returns the possibly shortened list: the back
 * icon, the back key, and deleting the last image.
 */
package com.ralnozo.sjtvim.sjtv.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.community.adapter.ImagePagerAdapter;
import com.ralnozo.sjtvim.sjtv.view.ConfirmDialog;

import java.util.ArrayList;

/**
 * 查看大图
 * 删除图片
 */

public class PlusImageActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private ViewPager viewPager;
    private TextView positionText;
    /**
     * The index is zero-based and the counter shows position+1. For example, index 0 of 3 images
     * reads "1/3".
     */
    private int position;
    private ArrayList<String> imageList;
    private ImagePagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setStatusBarColor(PlusImageActivity.this,R.color.white,true);
        setContentView(R.layout.activity_plus_image);

        imageList = getIntent().getStringArrayListExtra("img_list");
        // If the extra is missing, the pager opens at the first image.
        position = getIntent().getIntExtra("position", 0);

        initViews();
    }

    private void initViews(){
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        positionText = (TextView) findViewById(R.id.position_tv);
        findViewById(R.id.back_iv).setOnClickListener(this);
        findViewById(R.id.delete_iv).setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);

        adapter = new ImagePagerAdapter(PlusImageActivity.this,imageList);

        viewPager.setAdapter(adapter);
        positionText.setText((position+1) +"/" + imageList.size());
        viewPager.setCurrentItem(position);

    }

    private void showDeleteDialog(){
        new ConfirmDialog(this, "要删除这张图片吗?") {

            @Override
            public void onConfirm() {
                super.onConfirm();
                // position is left unchanged, so the image after the deleted one moves into the
                // same index; it steps back only when the last image was deleted.
                imageList.remove(position);
                // Deleting the only remaining image closes the dialog and finishes with an empty
                // list.
                if (imageList.isEmpty()) {
                    this.dismiss();
                    finishWithResult();
                    return;
                }
                // For example, with 3 images and position 2, deleting the last one leaves a size
                // of 2, and position is clamped to 1.
                if (position >= imageList.size()) {
                    position = imageList.size() - 1;
                }
                refreshPage();
                this.dismiss();
            }
        }.show();
    }

    private void refreshPage(){
        positionText.setText((position+1) +"/" + imageList.size());
        // The adapter is notified of the removal before the pager is moved to the adjusted index.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
    }

    private void finishWithResult(){
        Intent intent = getIntent();
        intent.putStringArrayListExtra("img_list", imageList);
        // The list comes back under "img_list" with result code 11, in the same intent that
        // started this screen.
        setResult(11, intent);
        finish();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The parameter shadows the field, hence the this. Keeping the field in step with swipes
        // makes delete remove the image actually shown.
        this.position = position;
        positionText.setText((position+1) +"/" + imageList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finishWithResult();
                break;

            case R.id.delete_iv:
                showDeleteDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the edited list is returned instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

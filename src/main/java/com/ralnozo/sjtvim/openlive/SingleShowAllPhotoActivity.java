/*
 * Shows the static dataList in a grid and lets the user pick one image to crop at a 9:5 aspect.
 * The header shows the "folderName" extra. dataList and the BitmapUtils.cache selection store are
 * shared static state that this class reads but does not fill. Tapping an item opens
 * ClipImageActivity with request code 10, and the preview button opens GalleryActivity with the
 * same code. Either child's RESULT_OK data is returned as this activity's result, and then the
 * activity closes. A "data.broadcast.action" broadcast and every resume switch the adapter out of
 * select mode and refresh the grid.
 */
package com.ralnozo.sjtvim.openlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdkjar.chat.BitmapUtils;
import com.ralnozo.sdkjar.model.ForwardContact;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.selectphoto.adapter.PhotoGridAdapter;
import com.ralnozo.sjtvim.selectphoto.activity.GalleryActivity;

import java.util.ArrayList;

public class SingleShowAllPhotoActivity extends BaseActivity {

    /**
     * Static and shared; this class only reads it, so it has to be filled before this screen
     * starts.
     */
    public static ArrayList<ForwardContact> dataList = new ArrayList<ForwardContact>();
    private GridView gridView;
    private PhotoGridAdapter gridImageAdapter;

    private Intent intent;
    private Context mContext;
    private int contentPosition;
    private ImageView back;// 返回按钮
    private TextView headTitle;// 显示标题
    private ImageView preview;// 预览按钮
    private ProgressBar progressBar;
    private ImageView okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_show_all_photo);
        // Falls back to -1 when the launching intent has no "contentPosition" extra.
        contentPosition = getIntent().getIntExtra("contentPosition", -1);
        mContext = this;

        back = (ImageView) findViewById(R.id.showallphoto_back);
        preview = (ImageView) findViewById(R.id.showallphoto_preview);
        okButton = (ImageView) findViewById(R.id.showallphoto_ok_button);
        headTitle = (TextView) findViewById(R.id.showallphoto_headtitle);
        // Launching intent, which PreviewListener reuses, so its extras such as folderName go
        // along to the gallery.
        intent = getIntent();
        String folderName = intent.getStringExtra("folderName");// 选择文件名
        headTitle.setText(folderName);
        back.setOnClickListener(new BackListener());
        preview.setOnClickListener(new PreviewListener());
        init();
        initListener();
        isShowOkBt();
    }
    /**
     * 返回键监听
     *
     */
    private class BackListener implements View.OnClickListener { // 返回键监听
        @Override
        public void onClick(View v) {
            // Closes without setting a result.
            finish();
        }
    }
    /**
     * 点击预览按钮触发的事件
     *
     */
    private class PreviewListener implements View.OnClickListener {
        public void onClick(View v) {
            if (BitmapUtils.cache.size() > 0) {
                // "position" is stored here as the String "2", not as an int.
                intent.putExtra("position", "2");
                intent.putExtra("isShowSelect", true);
                intent.setClass(SingleShowAllPhotoActivity.this, GalleryActivity.class);
                // Shares request code 10 with the crop screen, so case 10 of onActivityResult
                // handles replies from both.
                startActivityForResult(intent, 10); // 预览可以点击选择的

            }

        }

    }
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Same reset as onResume: leave select mode and redraw the grid.
            gridImageAdapter.setSelectMode(false);
            gridImageAdapter.notifyDataSetChanged();

        }
    };

    private void init() {
        IntentFilter filter = new IntentFilter("data.broadcast.action");
        // Registered here and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, filter);

        progressBar = (ProgressBar) findViewById(R.id.showallphoto_progressbar);
        // Hidden at start; nothing in this class shows it again.
        progressBar.setVisibility(View.GONE);

        gridView = (GridView) findViewById(R.id.showallphoto_myGrid);
        gridImageAdapter = new PhotoGridAdapter(SingleShowAllPhotoActivity.this, dataList, BitmapUtils.cache);
        gridImageAdapter.setSelectMode(false);
        gridView.setAdapter(gridImageAdapter);
    }

    private void initListener() {
        gridImageAdapter.setItemClickListener(new PhotoGridAdapter.ItemClickListener() {

            @Override
            public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked,
                                    Button chooseButton) {

                // The position indexes dataList directly, because this grid has no camera entry at
                // index 0.
                String path = dataList.get(position).getPath();
                // Each tap gets a fresh millisecond-named output file under cover/.
                String coverPath = AppPaths.basePath + "cover/" + System.currentTimeMillis() + ".jpg1";
                ClipImageActivity.prepare()
                        .aspectX(9).aspectY(5)
                        .inputPath(path)
                        .outputPath(coverPath)
                        .startForResult(SingleShowAllPhotoActivity.this, 10);
            }

        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Disabled first, so a second tap before the finish takes effect cannot set the
                // result again.
                okButton.setClickable(false);
                // Returns RESULT_OK with no data intent.
                SingleShowAllPhotoActivity.this.setResult(RESULT_OK);
                SingleShowAllPhotoActivity.this.finish();
            }
        });
    }

    /**
     * Enables preview and OK only when the shared cache holds an item; otherwise it disables them
     * and swaps in the greyed-out drawables.
     */
    public void isShowOkBt() {
        if (BitmapUtils.cache.size() > 0) {
            preview.setPressed(true);
            okButton.setPressed(true);
            preview.setClickable(true);
            okButton.setClickable(true);
            okButton.setImageResource(R.drawable.album_ok_able);
            preview.setImageResource(R.drawable.album_preview_able);
        } else {
            preview.setPressed(false);
            preview.setClickable(false);
            okButton.setPressed(false);
            okButton.setClickable(false);
            okButton.setImageResource(R.drawable.album_ok_unable);
            preview.setImageResource(R.drawable.album_preview_unable);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    // Forwards the crop or gallery data unchanged as RESULT_OK, then closes.
                    setResult(RESULT_OK, data);
                    finish();
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume, because the shared cache can change while another screen is
        // on top.
        if (gridImageAdapter != null) {
            gridImageAdapter.setSelectMode(false);
            gridImageAdapter.notifyDataSetChanged();
        }
        isShowOkBt();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}

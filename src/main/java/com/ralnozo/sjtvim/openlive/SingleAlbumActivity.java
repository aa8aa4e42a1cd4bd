/*
 * Lets the user take a new photo or pick one from the device albums, then hands it to a crop
 * screen and passes the crop result back to the caller. init asks AlbumHelper for every album
 * folder and joins all their images into one list. A synthetic "camera" entry goes in front of
 * that list, the list is sorted newest first, and it is bound to a PhotoGridAdapter that uses
 * BitmapUtils.cache as its selection store. Tapping the first cell launches the system camera,
 * which writes into a file under AppPaths.basePath. Tapping any other cell, or getting a photo
 * back from the camera, starts ClipImageActivity at a 19:25 aspect. onActivityResult turns each
 * child's RESULT_OK outcome into this activity's own result and finishes, so the chain of screens
 * unwinds back to the caller.
 */
package com.ralnozo.sjtvim.openlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdkjar.chat.BitmapUtils;
import com.ralnozo.sdkjar.model.ForwardContact;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.selectphoto.adapter.PhotoGridAdapter;
import com.ralnozo.sjtvim.selectphoto.activity.GalleryActivity;
import com.ralnozo.sjtvim.selectphoto.util.AlbumFolder;
import com.ralnozo.sjtvim.selectphoto.util.AlbumHelper;
import com.ralnozo.sjtvim.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SingleAlbumActivity extends BaseActivity {

    /**
     * Holds this activity; onDestroy unregisters the broadcast receiver through it.
     */
    private Context mContext;
    // 存储收藏图片
    public static List<AlbumFolder> contentList = new ArrayList<AlbumFolder>();

    private GridView gridView;
    /**
     * Built in init, so it stays null if onCreate fails before init runs; onResume checks for
     * that.
     */
    private PhotoGridAdapter gridImageAdapter;

    /**
     * Assigned from getIntent() in init and reused by BackListener, so the launching intent's
     * extras travel on to the folder screen.
     */
    private Intent intent;
    /**
     * Placeholder decoded from the no-pictures drawable in onCreate; it is static, so every
     * instance shares it and it outlives this activity.
     */
    public static Bitmap bitmap;


    private ImageView okButton;
    private ImageView back;// 返回按钮
    private TextView cancel;// 取消按钮

    private ImageView preview;

    private TextView tv;
    /**
     * 返回按钮监听
     *
     */
    private class BackListener implements View.OnClickListener {// 返回按钮监听
        public void onClick(View v) {
            // Opens the folder list with request code 10. Its RESULT_OK result comes back through
            // case 10 of onActivityResult.
            intent.setClass(SingleAlbumActivity.this, SingleImageFileActivity.class);
            startActivityForResult(intent, 10);
        }
    }

    private class CancelListener implements View.OnClickListener {// 取消按钮的监听
        public void onClick(View v) {
            // Empties the shared selection cache before closing, so no picks from this screen
            // remain in it.
            BitmapUtils.cache.clear();
            finish();
        }
    }
    /**
     * 预览图片
     *
     */
    private class PreviewListener implements View.OnClickListener {
        public void onClick(View v) {
            // Does nothing until at least one item is in the shared cache; isShowOkBt greys the
            // button out in that same case.
            if (BitmapUtils.cache.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("isShowSelect", true);
                intent.putExtra("position", 0);
                intent.setClass(SingleAlbumActivity.this, GalleryActivity.class);
                // Opens the gallery at index 0 with its selection controls shown. A RESULT_OK
                // reply comes back through the BROWSE_PHOTO case.
                startActivityForResult(intent, BROWSE_PHOTO);
            }
        }
    }
    /**
     * Shared helper; init initialises it with the application context and then reads folders
     * through getFolders(true).
     */
    private AlbumHelper helper;
    private class AlbumSendListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent = new Intent();
            // Passes on the gallery's static send-original flag with isTakePhoto false, then
            // closes; onCreate resets that flag to false on every launch.
            intent.putExtra("isSendOriginal", GalleryActivity.sendOriginal);
            intent.putExtra("isTakePhoto", false);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    /**
     * Request codes for startActivityForResult. The literal 10 is used separately for both the
     * folder screen and the crop screen.
     */
    private final int TAKE_PHOTO = 1;
    private final int SEND_TAKE_PHOTO = 2;
    private final int BROWSE_PHOTO = 3;
    /**
     * Grid contents. Index 0 is the camera entry that init adds; the rest are the images of every
     * folder.
     */
    private ArrayList<ForwardContact> dataList;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // Any "data.broadcast.action" broadcast switches the grid out of select mode and
            // redraws it.
            gridImageAdapter.setSelectMode(false);
            gridImageAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
        mContext = this;
        // Any failure during setup closes the screen rather than leaving it half built.
        try {
            GalleryActivity.sendOriginal = false;
            // Registered before init, so a later failure still leaves a receiver for onDestroy to
            // unregister.
            IntentFilter filter = new IntentFilter("data.broadcast.action");
            registerReceiver(broadcastReceiver, filter);
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
            init();
            initListener();

        } catch (Throwable e) {
            finish();
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        mContext.unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        try {
            // Null when onCreate failed before init created it.
            if (gridImageAdapter != null) {
                gridImageAdapter.setSelectMode(false);
                gridImageAdapter.notifyDataSetChanged();

            }

            // Checked again on every resume, because the shared cache can change while another
            // screen is on top.
            isShowOkBt();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    private void init() {
        helper = AlbumHelper.getInstance();
        helper.init(getApplicationContext());
        contentList = helper.getFolders(true);
        dataList = new ArrayList<ForwardContact>();
        // 第一项为拍照入口
        ForwardContact contact = new ForwardContact();
        // onItemClick treats position 0 as the camera cell. Stamping this entry with the current
        // time is what puts it at index 0 after sorting.
        contact.name = "camera";
        contact.time = System.currentTimeMillis();
        dataList.add(contact);
        for (int i = 0; i < contentList.size(); i++) {
            dataList.addAll(contentList.get(i).images);
        }

        try {
            // A failure while sorting is swallowed, and the list keeps whatever order it then has.
            Collections.sort(dataList, comparator);
        } catch (Exception e) {
            e.getMessage();
        }
        back = (ImageView) findViewById(R.id.back);
        // The whole ll_back row, not only the back image, takes the back taps.
        findViewById(R.id.ll_back).setOnClickListener(new BackListener());
        cancel = (TextView) findViewById(R.id.cancel);// 取消按钮
        cancel.setOnClickListener(new CancelListener());// 取消按钮监听

        preview = (ImageView) findViewById(R.id.preview);
        preview.setOnClickListener(new PreviewListener());

        intent=getIntent();
        gridView = (GridView) findViewById(R.id.myGrid);// 图片
        gridImageAdapter = new PhotoGridAdapter(SingleAlbumActivity.this, dataList,
                BitmapUtils.cache);
        gridImageAdapter.setSelectMode(false);
        gridView.setAdapter(gridImageAdapter);

        tv = (TextView) findViewById(R.id.myText);// 没有显示图片文字
        gridView.setEmptyView(tv);// 设置要在GridView中使用的视图来显示其数据为空

        okButton = (ImageView) findViewById(R.id.ok_button);// 完成按钮
        // The bottom bar holding preview and OK is hidden, so on this screen a pick goes only
        // through grid taps and onActivityResult.
        findViewById(R.id.bottom_layout).setVisibility(View.GONE);
    }

    private void initListener() {
        gridImageAdapter.setItemClickListener(new PhotoGridAdapter.ItemClickListener() {

            @Override
            public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked,
                                    Button chooseButton) {
                // Position 0 is the camera entry; every other position is a real image.
                if (position == 0) {
                    try {

                        // Example: basePath "/a/b/" gives "/a/b/<millis>takephoto.jpg1", and
                        // cutting at the last '/' leaves "/a/b", the directory created next.
                        takePhotoUrl = AppPaths.basePath + System.currentTimeMillis()
                                + "takephoto.jpg1";
                        String file = takePhotoUrl.substring(0, takePhotoUrl.lastIndexOf('/'));
                        new File(file).mkdirs();

                        Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(SingleAlbumActivity.this, getPackageName() + ".fileprovider", new File(takePhotoUrl))
                                : Uri.fromFile(new File(takePhotoUrl));
                        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(captureIntent, TAKE_PHOTO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Each crop writes to a fresh millisecond-named file under cover/, and
                    // FileUtils.createDir is given that path before launching.
                    String coverPath = AppPaths.basePath + "cover/" + System.currentTimeMillis() + ".jpg1";
                    FileUtils.createDir(coverPath);
                    ClipImageActivity.prepare()
                            .aspectX(19).aspectY(25)
                            .inputPath(dataList.get(position).getPath())
                            .outputPath(coverPath)
                            .startForResult(SingleAlbumActivity.this, 10);

                }

            }

        });

        okButton.setOnClickListener(new AlbumSendListener());

    }



    private int positionPreviewListener = 1;
    private String takePhotoUrl = "";
    private String localHeadPhoto = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, and the screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 888:
                    try {
                        Intent mintent = new Intent();
                        mintent.putExtra("path", localHeadPhoto);
                        setResult(RESULT_OK, mintent);
                        finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                // The camera wrote to takePhotoUrl, so that file is cropped next with the same
                // 19:25 aspect.
                case TAKE_PHOTO:
                    try {

                        String coverPath = AppPaths.basePath + "cover/" + System.currentTimeMillis() + ".jpg1";
                        FileUtils.createDir(coverPath);
                        ClipImageActivity.prepare()
                                .aspectX(19).aspectY(25)
                                .inputPath(takePhotoUrl)
                                .outputPath(coverPath)
                                .startForResult(this, 10);

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                case SEND_TAKE_PHOTO:
                    try {
                        data.putExtra("isTakePhoto", true);
                        setResult(RESULT_OK, data);
                        finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                // Both the crop screen and the folder screen reply here. Their data is passed up
                // with result code 10 rather than RESULT_OK.
                case 10:
                    try {

                        setResult(10, data);
                        finish();

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;
                // A gallery preview confirmation is passed up with isTakePhoto set to false.
                case BROWSE_PHOTO:
                    try {
                        data.putExtra("isTakePhoto", false);
                        setResult(RESULT_OK, data);
                        finish();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Enables and highlights preview and OK only when the shared cache holds an item; otherwise it
     * disables them and swaps in the greyed-out drawables.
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

    /**
     * 排序
     */
    private Comparator<ForwardContact> comparator = new Comparator<ForwardContact>() {


        // Long.compare returns the sign directly, so no long difference has to be narrowed to an
        // int.
        @Override
        public int compare(ForwardContact lhs, ForwardContact rhs) {

            // The operands are swapped (rhs vs lhs), so larger (newer) millisecond times sort
            // first; the camera entry, stamped now, stays at the top.
            return Long.compare(rhs.time, lhs.time);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key clears the shared selection, then super handles the key as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BitmapUtils.cache.clear();

        }

        return super.onKeyDown(keyCode, event);
    }


}

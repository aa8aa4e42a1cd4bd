/*
 * Builds a grid from every image in the media store plus a camera tile, and lets the user select
 * images into BitmapUtils.cache. That cache is a shared static list: the grid adapter adds to it
 * and removes from it, and GalleryActivity previews and trims it. Back and both cancel buttons
 * clear the cache; the result paths leave it filled, so the caller can read the selection after
 * RESULT_OK. GalleryActivity.sendOriginal, also static, is reset on open and copied into each
 * result.
 */
package com.ralnozo.sjtvim.selectphoto.activity;

import android.content.Intent;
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
import com.ralnozo.sjtvim.selectphoto.util.AlbumFolder;
import com.ralnozo.sjtvim.selectphoto.util.AlbumHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks photos to send in a chat: entry 0 takes a photo, the other entries are selected into
 * BitmapUtils.cache. Returns RESULT_OK with "isTakePhoto", "isSendOriginal" and, for a taken
 * photo, its path as "url".
 */
public class AlbumActivity extends BaseActivity {

    private static final int TAKE_PHOTO = 1;
    private static final int BROWSE_PHOTO = 3;

    private PhotoGridAdapter gridAdapter;
    private ImageView okButton;
    private ImageView preview;
    private String takePhotoUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_camera_album);
        // Resets the original-size choice so it does not carry over from an earlier pick.
        GalleryActivity.sendOriginal = false;

        AlbumHelper helper = AlbumHelper.getInstance();
        helper.init(getApplicationContext());
        List<AlbumFolder> folders = helper.getFolders(true);
        final ArrayList<ForwardContact> dataList = new ArrayList<ForwardContact>();
        ForwardContact camera = new ForwardContact();
        camera.name = "camera";
        camera.time = System.currentTimeMillis();
        dataList.add(camera);
        for (AlbumFolder folder : folders) {
            dataList.addAll(folder.images);
        }
        // Newest first; the camera entry, stamped now, stays at the top.
        Collections.sort(dataList, new Comparator<ForwardContact>() {
            @Override
            public int compare(ForwardContact lhs, ForwardContact rhs) {
                // Compares rhs to lhs for descending time. With images at 2000 and 1000 ms and the
                // camera at now, the order is camera, 2000, 1000. The click handler relies on the
                // camera being at position 0.
                return Long.compare(rhs.time, lhs.time);
            }
        });

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving without a result drops the selection, so the next picker starts empty.
                BitmapUtils.cache.clear();
                finish();
            }
        });
        ((TextView) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BitmapUtils.cache.clear();
                finish();
            }
        });
        preview = (ImageView) findViewById(R.id.preview);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview opens only while at least one image is selected, starting on the
                // first.
                if (BitmapUtils.cache.size() > 0) {
                    Intent intent = new Intent(AlbumActivity.this, GalleryActivity.class);
                    intent.putExtra("isShowSelect", true);
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, BROWSE_PHOTO);
                }
            }
        });
        okButton = (ImageView) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The selection itself is not put in the intent; the caller reads it from
                // BitmapUtils.cache.
                intent.putExtra("isSendOriginal", GalleryActivity.sendOriginal);
                intent.putExtra("isTakePhoto", false);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.myGrid);
        gridAdapter = new PhotoGridAdapter(this, dataList, BitmapUtils.cache);
        gridAdapter.setSelectMode(true);
        gridView.setAdapter(gridAdapter);
        gridView.setEmptyView(findViewById(R.id.myText));
        gridAdapter.setItemClickListener(new PhotoGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseButton) {
                // Any tap other than the camera has already changed the selection in the adapter,
                // so only the buttons need updating.
                if (position == 0) {
                    takePhoto();
                } else {
                    isShowOkBt();
                }
            }
        });
        // Runs after preview and okButton are assigned, since it uses both.
        isShowOkBt();
    }

    private void takePhoto() {
        try {
            // The file name differs per millisecond; the path is kept in takePhotoUrl for
            // onActivityResult.
            takePhotoUrl = AppPaths.basePath + System.currentTimeMillis() + "takephoto.jpg1";
            File file = new File(takePhotoUrl);
            file.getParentFile().mkdirs();
            // From Android 7.0, a file URI passed to another app throws, so a content URI from
            // FileProvider is used instead; its authority must match a provider declared with that
            // name.
            Uri imageUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GalleryActivity may have removed images from the shared cache, so the check marks and
        // buttons are redrawn on return.
        gridAdapter.notifyDataSetChanged();
        isShowOkBt();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, or a preview left with back, keeps the picker open and the selection
        // intact.
        if (resultCode != RESULT_OK) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("isSendOriginal", GalleryActivity.sendOriginal);
        if (requestCode == TAKE_PHOTO) {
            intent.putExtra("isTakePhoto", true);
            intent.putExtra("url", takePhotoUrl);
        } else if (requestCode == BROWSE_PHOTO) {
            intent.putExtra("isTakePhoto", false);
        } else {
            return;
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Preview and OK work only while something is selected.
     */
    private void isShowOkBt() {
        boolean any = BitmapUtils.cache.size() > 0;
        preview.setClickable(any);
        okButton.setClickable(any);
        okButton.setImageResource(any ? R.drawable.album_ok_able : R.drawable.album_ok_unable);
        preview.setImageResource(any ? R.drawable.album_preview_able : R.drawable.album_preview_unable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back drops the selection, then the default handling finishes the activity.
            BitmapUtils.cache.clear();
        }
        return super.onKeyDown(keyCode, event);
    }
}

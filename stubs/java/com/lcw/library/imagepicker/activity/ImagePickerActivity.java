// Stand-in for lcw's ImagePicker (com.lcw.library.imagepicker) picker screen: lists the device's
// images and videos from MediaStore (newest first) in a grid drawn through the app's ImageLoader,
// lets the user tick up to the maximum count (with single type, images and videos are not mixed)
// and returns the ticked file paths under ImagePicker.EXTRA_SELECT_IMAGES. The camera cell of the
// real library is left out: there is no camera here.
package com.lcw.library.imagepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lcw.library.imagepicker.ImagePicker;
import com.lcw.library.imagepicker.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImagePickerActivity extends Activity {

    private final List<MediaFile> mediaFiles = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ImagePicker config;
    private Button commitButton;
    private MediaAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImagePicker.getInstance();
        selected.addAll(config.getImagePaths());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        TextView titleView = new TextView(this);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(TextUtils.isEmpty(config.getTitle()) ? "" : config.getTitle());
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        commitButton = new Button(this);
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        bar.addView(commitButton);
        root.addView(bar);
        GridView gridView = new GridView(this);
        gridView.setNumColumns(4);
        adapter = new MediaAdapter();
        gridView.setAdapter(adapter);
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateCommitButton();

        // All matching files go into one grid here, unlike the library, which also groups them by
        // folder and offers a folder list to switch between.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MediaFile> found = new ArrayList<>();
                if (config.isShowImage()) {
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, found);
                }
                if (config.isShowVideo()) {
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, found);
                }
                Collections.sort(found, new Comparator<MediaFile>() {
                    @Override
                    public int compare(MediaFile a, MediaFile b) {
                        return Long.compare(b.dateAdded, a.dateAdded);
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mediaFiles.clear();
                        mediaFiles.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    private void query(Uri uri, boolean video, List<MediaFile> out) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                String mime = cursor.getString(1);
                if (TextUtils.isEmpty(path) || (config.isFilterGif() && "image/gif".equals(mime))) {
                    continue;
                }
                out.add(new MediaFile(path, video, cursor.getLong(2)));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * In this stub a tap anywhere on a cell ticks or unticks it. In the library, a tap on the
     * picture opens a large preview drawn through the loader's loadPreImage, and only the check
     * mark changes the selection. That is why this stub never calls loadPreImage.
     */
    private void toggle(MediaFile file) {
        if (selected.contains(file.path)) {
            selected.remove(file.path);
        } else {
            if (config.isSingleType() && !selected.isEmpty() && isVideo(selected.get(0)) != file.video) {
                Toast.makeText(this, "不能同时选择图片或视频", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selected.size() >= config.getMaxCount()) {
                Toast.makeText(this, "最多只能选" + config.getMaxCount() + "个", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(file.path);
        }
        updateCommitButton();
        adapter.notifyDataSetChanged();
    }

    private boolean isVideo(String path) {
        for (MediaFile file : mediaFiles) {
            if (file.path.equals(path)) {
                return file.video;
            }
        }
        return false;
    }

    private void updateCommitButton() {
        commitButton.setText("确定(" + selected.size() + "/" + config.getMaxCount() + ")");
        commitButton.setEnabled(!selected.isEmpty());
    }

    private void commit() {
        Intent data = new Intent();
        data.putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, new ArrayList<>(selected));
        setResult(RESULT_OK, data);
        finish();
    }

    private static class MediaFile {
        final String path;
        final boolean video;
        final long dateAdded;

        MediaFile(String path, boolean video, long dateAdded) {
            this.path = path;
            this.video = video;
            this.dateAdded = dateAdded;
        }
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mediaFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MediaFile file = mediaFiles.get(position);
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : ViewGroup.LayoutParams.WRAP_CONTENT;
                cell = new FrameLayout(ImagePickerActivity.this);
                cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                ImageView image = new ImageView(ImagePickerActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView mark = new TextView(ImagePickerActivity.this);
                mark.setTextColor(Color.WHITE);
                mark.setBackgroundColor(0x88000000);
                cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
            }
            ImageView image = (ImageView) cell.getChildAt(0);
            TextView mark = (TextView) cell.getChildAt(1);
            ImageLoader loader = config.getImageLoader();
            if (loader != null) {
                loader.loadImage(image, file.path);
            }
            int index = selected.indexOf(file.path);
            mark.setText((file.video ? "视频 " : "") + (index >= 0 ? String.valueOf(index + 1) : "○"));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(file);
                }
            });
            return cell;
        }
    }
}

/*
 * Binds one search row's name and avatar for a SearchItem. The current account gets a fixed
 * file-transfer icon. A cached headPhoto is loaded through the adapter's shared ImageLoader2.
 * Otherwise a placeholder is shown while photoDir downloads, and imageCallback then records the
 * path on the item and loads it. The ImageView tag marks which image a row expects, and
 * bitmapCallback draws a bitmap only when its path matches that tag.
 */
package com.ralnozo.sjtvim.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sjtvim.R;

public class SearchItemViewHolder {
	
	private Context context;
	
	private TextView nameView;
	
	private ImageView headView;
	
	private SearchResultAdapter adapter;
	
	/**
	 * The latest bound item. imageCallback reads it when a download completes.
	 */
	private SearchItem item;
	
	private ImageLoader2 imageLoader;
	
	public SearchItemViewHolder(Context context, View view, SearchResultAdapter adapter) {
		this.adapter = adapter;
		this.context = context;
        imageLoader = adapter.imageLoader;
		bindViews(view);
	}
	
	private void bindViews(View view) {
		nameView = (TextView) view.findViewById(R.id.name);
		headView = (ImageView) view.findViewById(R.id.headphoto);
	}
	
	public void bindItem(SearchItem item) {
		try {
			this.item = item;
			nameView.setText(item.getNickName());
			if (TextUtils.equals(item.getUserId(), AccountManager.getInstance().getUserId())) {
			    // Clearing the tag makes bitmapCallback ignore any earlier load still pending for
			    // this recycled view.
			    headView.setTag(null);
			    headView.setImageResource(R.drawable.file_transfer_headphoto);
			} else if (!TextUtils.isEmpty(item.getHeadPhoto()) && AppPaths.isCached(item.getPhotoDir(), item.getHeadPhoto())) {
	    		// bitmapCallback compares this tag with the first extra argument it receives.
	    		headView.setTag(item.getHeadPhoto());
	    		imageLoader.display(headView, "", item.getHeadPhoto(), bitmapCallback);
	    	} else {
                headView.setTag(null);
                headView.setImageResource(R.drawable.touxiang);
                // Without a photoDir, the placeholder stays.
                if (!TextUtils.isEmpty(item.getPhotoDir())) {
                    AppPaths.downloadImage(headView, item.getPhotoDir(), imageCallback);
                }
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public MediaDownloadListener imageCallback = new MediaDownloadListener() {

        @Override
        public void show(ImageView imageView, String imagePath) {
            try {
                // The downloaded path is used only if it is now cached. Storing it on the item
                // lets the next bind take the cached branch directly.
                if (AppPaths.isCached(item.getPhotoDir(), imagePath)) {
                    item.setHeadPhoto(imagePath);
                    imageView.setTag(imagePath);
                    imageLoader.display(imageView, "", imagePath, bitmapCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void play(String path) {
        }

        @Override
        public void downloadVideoFinished(String path, ImageView view) {
        }

        @Override
        public void downloadFileFinished(String path) {
        }

        @Override
        public void downloadHeadPhotoFinished(ImageView view, String path) {
        }
    };
    
    ImageLoader2.LoadCallback bitmapCallback = new ImageLoader2.LoadCallback() {

        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... objects) {
            // 只在标签仍对应该图片时显示，避免复用的视图显示错图
            if (imageView != null && bitmap != null) {
                // The first extra argument is cast to String and compared with the view's current
                // tag.
                String tag = (String) objects[0];
                if (tag != null && tag.equals((String) imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

    };
}

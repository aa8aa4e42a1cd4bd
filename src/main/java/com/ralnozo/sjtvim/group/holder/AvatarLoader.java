package com.ralnozo.sjtvim.group.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.ImageLoadListener;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sjtvim.R;

/**
 * Shows an avatar in a row: the kept picture when it is the download of url, otherwise the
 * placeholder until the download arrives (the view's tag keeps a recycled row from getting
 * another row's picture).
 */
final class AvatarLoader {

    private AvatarLoader() {
    }

    static void show(final ImageLoader2 imageLoader, ImageView view, String thumb, String url) {
        if (!TextUtils.isEmpty(thumb) && AppPaths.isCached(url, thumb)) {
            view.setTag(thumb);
            imageLoader.display(view, "", thumb, CALLBACK);
            return;
        }
        view.setTag(url);
        view.setImageResource(R.drawable.touxiang);
        if (!TextUtils.isEmpty(url)) {
            AppPaths.loadHeadPhoto(view, url, new ImageLoadListener() {
                @Override
                public void onHeadPhotoLoaded(String loadedUrl, ImageView imageView, String path) {
                    if (loadedUrl.equals(imageView.getTag())) {
                        imageView.setTag(path);
                        imageLoader.display(imageView, "", path, CALLBACK);
                    }
                }
            });
        }
    }

    private static final ImageLoader2.LoadCallback CALLBACK = new ImageLoader2.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            if (view != null && bitmap != null && params.length > 0 && params[0] != null && params[0].equals(view.getTag())) {
                view.setImageBitmap(bitmap);
            }
        }
    };
}

package com.ralnozo.sdk.utils;

import android.widget.ImageView;

/**
 * Hears, on the main thread, that the avatar at url was downloaded for imageView to path
 * (AppPaths.loadHeadPhoto).
 */
public abstract class ImageLoadListener {

    public abstract void onHeadPhotoLoaded(String url, ImageView imageView, String path);
}

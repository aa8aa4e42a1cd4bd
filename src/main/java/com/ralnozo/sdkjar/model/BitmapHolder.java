package com.ralnozo.sdkjar.model;

import android.graphics.Bitmap;

/**
 * An image picked from the album (BitmapUtils.cache): its file path and, once decoded, its
 * bitmap, which BitmapUtils.clearCache recycles.
 */
public class BitmapHolder {

    private String imagePath = "";
    private Bitmap bitmap;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

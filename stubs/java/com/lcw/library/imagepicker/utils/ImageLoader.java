// Stand-in for lcw's ImagePicker (com.lcw.library.imagepicker) ImageLoader: the app hands the
// picker an implementation that draws a picked file's thumbnail and its large preview.
package com.lcw.library.imagepicker.utils;

import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void loadImage(ImageView imageView, String imagePath);

    void loadPreImage(ImageView imageView, String imagePath);

    void clearMemoryCache();
}

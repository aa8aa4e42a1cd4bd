package com.ralnozo.sjtvim.util;

import android.content.Context;
import android.widget.ImageView;

import com.lcw.library.imagepicker.utils.ImageLoader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Draws the picked files for the image picker: cropped thumbnails in its grid and the whole image
 * in its preview, through a Picasso with its own memory cache that clearMemoryCache empties.
 */
public class ImageLoader2 implements ImageLoader {

    private static LruCache memoryCache;
    private static Picasso picasso;

    private static synchronized Picasso picasso(Context context) {
        if (picasso == null) {
            memoryCache = new LruCache(context.getApplicationContext());
            picasso = new Picasso.Builder(context.getApplicationContext()).memoryCache(memoryCache).build();
        }
        return picasso;
    }

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        picasso(imageView.getContext()).load(new File(imagePath)).fit().centerCrop().into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        picasso(imageView.getContext()).load(new File(imagePath)).fit().centerInside().into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }
}

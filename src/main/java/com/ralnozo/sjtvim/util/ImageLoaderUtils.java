/*
 * Each public method builds one Picasso request and finishes it with into(). The request comes
 * first, then, as needed, the placeholder, the target size, and a rounding or circle
 * transformation, in that order. The private helpers change the RequestCreator they are given and
 * return it. sized and rounded do nothing for a non-positive size or radius, so a caller can pass
 * 0 to skip that step. Picasso runs transformations after the resize, so a radius or circle
 * applies to the resized bitmap.
 */
package com.ralnozo.sjtvim.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralnozo.sjtvim.sjtv.util.PicassoHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Loads network images into ImageViews through the app's Picasso (PicassoHolder), with an
 * optional placeholder, target size, rounded corners (radius in px) or a circle crop.
 */
public class ImageLoaderUtils {

    /**
     * No placeholder or size is set, so the loaded image is scaled by the ImageView itself.
     */
    public static void loadLiveImage(Context context, ImageView imageView, String url) {
        request(context, url).into(imageView);
    }

    public static void loadImageSized(Context context, ImageView imageView, String url, int placeholder) {
        withPlaceholder(request(context, url), placeholder).into(imageView);
    }

    public static void loadImage(Context context, ImageView imageView, String url, int radius, int placeholder) {
        rounded(withPlaceholder(request(context, url), placeholder), radius).into(imageView);
    }

    public static void loadImageResized(Context context, ImageView imageView, String url, int width, int height) {
        sized(request(context, url), width, height).into(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView imageView, String url, int placeholder,
                                                int width, int height) {
        sized(withPlaceholder(request(context, url), placeholder), width, height).into(imageView);
    }

    /** A circle crop of the image at the given size, for head images. */
    public static void loadImageWithTransform(Context context, ImageView imageView, String url, int width, int height) {
        // The image is first cut to width by height with centerCrop, and then the circle is taken
        // from the centre square of that.
        sized(request(context, url), width, height).transform(new CircleTransformation()).into(imageView);
    }

    /** A circle crop of the image, for head images. */
    public static void loadTransformedImage(Context context, ImageView imageView, String url, int placeholder) {
        withPlaceholder(request(context, url), placeholder).transform(new CircleTransformation()).into(imageView);
    }

    public static void loadRoundedLiveImage(Context context, ImageView imageView, String url, int radius) {
        rounded(request(context, url), radius).into(imageView);
    }

    public static void loadRoundedImage(Context context, ImageView imageView, String url, int radius,
                                        int width, int height) {
        rounded(sized(request(context, url), width, height), radius).into(imageView);
    }

    public static void loadRoundedImageResized(Context context, ImageView imageView, String url, int radius,
                                               int placeholder, int width, int height) {
        // With width 200, height 100 and radius 10, the image is cropped to 200 by 100 and then
        // given 10 px corners.
        rounded(sized(withPlaceholder(request(context, url), placeholder), width, height), radius).into(imageView);
    }

    /** The same as loadRoundedImageResized, for an image from the app's drawables. */
    public static void loadImageResource(Context context, ImageView imageView, int resId, int radius,
                                         int placeholder, int width, int height) {
        // Loads a drawable resource id rather than a url, through the same chain.
        rounded(sized(withPlaceholder(picasso(context).load(resId), placeholder), width, height), radius).into(imageView);
    }

    private static Picasso picasso(Context context) {
        return PicassoHolder.getInstance(context.getApplicationContext()).getPicasso();
    }

    /** An empty url loads nothing and leaves the placeholder. */
    private static RequestCreator request(Context context, String url) {
        // Null is passed for an empty url because Picasso's load(String) rejects an empty string
        // with an exception, while it accepts null as a request with no image.
        return picasso(context).load(TextUtils.isEmpty(url) ? null : url);
    }

    private static RequestCreator withPlaceholder(RequestCreator request, int placeholder) {
        // The same drawable is used on error, so a failed load keeps showing the placeholder.
        return request.placeholder(placeholder).error(placeholder);
    }

    private static RequestCreator sized(RequestCreator request, int width, int height) {
        if (width > 0 && height > 0) {
            // Picasso accepts centerCrop only together with resize, so both sit under one check. A
            // 400 by 400 image resized to 200 by 100 is scaled to 200 by 200, and its middle 200
            // by 100 is kept.
            request.resize(width, height).centerCrop();
        }
        return request;
    }

    private static RequestCreator rounded(RequestCreator request, int radius) {
        if (radius > 0) {
            request.transform(new RoundedTransformation(radius));
        }
        return request;
    }

    /** Rounds the corners of the bitmap with the given radius in pixels. */
    private static class RoundedTransformation implements Transformation {
        private final int radius;

        RoundedTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // A fresh ARGB_8888 bitmap starts transparent, so the pixels outside the rounded
            // rectangle stay see-through.
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader paints the source's own pixels into whatever shape is drawn with this
            // paint.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
            // Picasso requires a transformation that returns a new bitmap to recycle the source.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Picasso builds its cache key from this, so images rounded with different radii are
            // cached apart.
            return "rounded(" + radius + ")";
        }
    }

    /** Crops the centre square of the bitmap to a circle. */
    private static class CircleTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // A 300 by 200 image gives size 200, x 50 and y 0, which keeps its middle square.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);
            // createBitmap can return source itself when the region is the whole bitmap, as for a
            // square image, so the bitmap is recycled only once.
            if (squared != source) {
                squared.recycle();
            }
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // The transformation has no parameters, so one fixed key serves every instance.
            return "circle";
        }
    }
}

/*
 * Decodes image files into downsampled bitmaps at three size caps and turns them upright using the
 * EXIF orientation tag. Each loader reads the file twice. The first read only measures the image,
 * and the second decodes it with a power-of-two sample size, after which readExifRotation supplies
 * an angle for rotateBitmap. loadLarge falls back to loadMedium when decoding runs out of memory.
 * The public static cache list and cacheCount are shared state, and of the methods here only
 * clearCache touches them.
 */
package com.ralnozo.sdkjar.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.ralnozo.sdkjar.model.BitmapHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BitmapUtils {
    /**
     * Shared by every caller; clearCache recycles each bitmap held here and then empties the list.
     */
    public static ArrayList<BitmapHolder> cache = new ArrayList();
    public static int cacheCount;

    public BitmapUtils() {
    }

    /**
     * createBitmap applies the matrix and sizes the result to the rotated bounds, so 90 or 270
     * degrees swaps width and height; filter=true smooths the resampling, and the source bitmap is
     * left as it is.
     */
    public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap loadThumbnail(String imgpath) throws IOException {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(imgpath)));
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream only fills outWidth/outHeight and allocates no
        // pixels, so even a huge file is measured cheaply.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt);
        is.close();

        // smallest power-of-two step that fits the image within 500x500
        int sampleSize;
        // Example: for a 3000x2000 image, shifts 0, 1 and 2 still leave the width above 500 (3000,
        // 1500, 750), and shift 3 gives 375x250, so the loop stops at 3. An image already within
        // 500x500 keeps 0.
        for(sampleSize = 0; opt.outWidth >> sampleSize > 500 || opt.outHeight >> sampleSize > 500; ++sampleSize) {
            ;
        }

        is = new BufferedInputStream(new FileInputStream(new File(imgpath)));
        // The bounds pass consumed and closed the first stream, so a new one was opened above; the
        // 3 from the example becomes inSampleSize 8.
        opt.inSampleSize = (int)Math.pow(2.0D, sampleSize);
        // The same options object is reused, so bounds-only mode must be switched off or the
        // second decode would again return no pixels.
        opt.inJustDecodeBounds = false;
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            is.close();
        }
        int angel = readExifRotation(imgpath);
        // Only 90, 180 and 270 give a nonzero angle; otherwise the decoded bitmap is returned
        // unrotated.
        return Math.abs(angel) > 0?rotateBitmap(angel, bmp):bmp;
    }

    /**
     * Recycles each live bitmap and clears its holder's reference before emptying the list; any
     * exception is printed and swallowed, which can leave the list only partly processed.
     */
    public static void clearCache() {
        try {
            cacheCount = 0;

            for(int i = 0; i < cache.size(); ++i) {
                Bitmap bmp = cache.get(i).getBitmap();
                if(bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    cache.get(i).setBitmap(null);
                }
            }

            cache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same two-pass decode as loadThumbnail, with a 1000x1000 cap.
     */
    public static Bitmap loadMedium(String imgpath) throws IOException {
        BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(imgpath)));
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt);
        is.close();

        // smallest power-of-two step that fits the image within 1000x1000
        int sampleSize;
        // Example: 4000x3000 needs shift 2 (1000x750, no longer above 1000), giving inSampleSize
        // 4.
        for(sampleSize = 0; opt.outWidth >> sampleSize > 1000 || opt.outHeight >> sampleSize > 1000; ++sampleSize) {
            ;
        }

        is = new BufferedInputStream(new FileInputStream(new File(imgpath)));
        opt.inSampleSize = (int)Math.pow(2.0D, sampleSize);
        opt.inJustDecodeBounds = false;
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(is, null, opt);
        } finally {
            is.close();
        }
        int angel = readExifRotation(imgpath);
        return Math.abs(angel) > 0?rotateBitmap(angel, bmp):bmp;
    }

    /**
     * Allows up to 2000 wide and 6000 tall, so long vertical images keep more detail; only
     * OutOfMemoryError is caught, so an IOException from opening the file still reaches the
     * caller.
     */
    public static Bitmap loadLarge(String imgpath) throws IOException {
        Bitmap bmp = null;

        try {
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(imgpath)));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opt);
            is.close();

            // smallest power-of-two step that fits the image within 2000x6000
            int sampleSize;
            // Example: 1080x8000 is too tall at shift 0; shift 1 gives 540x4000, so inSampleSize
            // becomes 2.
            for(sampleSize = 0; opt.outWidth >> sampleSize > 2000 || opt.outHeight >> sampleSize > 6000; ++sampleSize) {
                ;
            }

            is = new BufferedInputStream(new FileInputStream(new File(imgpath)));
            opt.inSampleSize = (int)Math.pow(2.0D, sampleSize);
            opt.inJustDecodeBounds = false;
            try {
                bmp = BitmapFactory.decodeStream(is, null, opt);
            } finally {
                is.close();
            }
            int angel = readExifRotation(imgpath);
            return Math.abs(angel) > 0?rotateBitmap(angel, bmp):bmp;
        } catch (OutOfMemoryError oom) {
            try {
                bmp = loadMedium(imgpath);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            oom.printStackTrace();
            return bmp;
        }
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Normal, mirrored or missing tags give 0, and
     * any exception while reading the file is printed and also yields 0.
     */
    public static int readExifRotation(String imagePath) {
        int rotateAngle = 0;

        try {
            ExifInterface ei = new ExifInterface(imagePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateAngle = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotateAngle;
    }
}

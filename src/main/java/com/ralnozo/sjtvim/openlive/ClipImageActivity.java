/*
 * A caller builds a ClipOptions through prepare() and its chained setters, and startForResult
 * packs the options into Intent extras under four fixed keys. onCreate reads them back with the
 * same keys, loads the input picture into the image view and waits for a button. Confirm crops
 * only when the picture loaded, and it reports RESULT_OK only when the JPEG was written, so a
 * caller that gets any other result code should not read the output file. Cancel and a failed save
 * both just close the screen.
 */
package com.ralnozo.sjtvim.openlive;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralnozo.sdkjar.chat.BitmapUtils;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Crops a picture to the ratio aspectX:aspectY: shows the picture, and on confirm writes the
 * largest centred part of that ratio as a JPEG to the output path and returns RESULT_OK with the
 * options (read back with ClipOptions.createFromBundle).
 */
public class ClipImageActivity extends BaseActivity {

    /**
     * Rebuilt from the launching Intent in onCreate, and put back into the result Intent on
     * confirm so the caller can read the output path from it.
     */
    private ClipOptions options;
    /**
     * Stays null when loading the input fails, which makes confirm close the screen without a
     * result.
     */
    private Bitmap bitmap;

    public static ClipOptions prepare() {
        return new ClipOptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        options = ClipOptions.createFromBundle(getIntent());
        ImageView imageView = (ImageView) findViewById(R.id.iv_clip_image);
        try {
            // A loading exception is only logged; the screen still opens, with an empty image
            // view.
            bitmap = BitmapUtils.loadLarge(options.inputPath);
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.tv_clip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_clip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check must come first so saveClip never reads the size of a picture
                // that did not load. setResult is skipped when saving fails, so the caller then
                // gets the default RESULT_CANCELED.
                if (bitmap != null && saveClip()) {
                    Intent data = new Intent();
                    options.putInto(data);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        });
    }

    private boolean saveClip() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int clipWidth = width;
        // Starts from the full width and derives the height for the ratio; if that height is
        // taller than the picture, the full height is used instead and the width derived from it.
        // For a 1000x600 picture at 1:1, the derived height 1000 exceeds 600, so the crop becomes
        // 600x600. Integer division rounds the derived side down.
        int clipHeight = width * options.aspectY / options.aspectX;
        if (clipHeight > height) {
            clipHeight = height;
            clipWidth = height * options.aspectX / options.aspectY;
        }
        // The offsets centre the crop: in the 1000x600 example x = (1000 - 600) / 2 = 200 and y =
        // (600 - 600) / 2 = 0.
        Bitmap clip = Bitmap.createBitmap(bitmap, (width - clipWidth) / 2, (height - clipHeight) / 2, clipWidth, clipHeight);
        File out = new File(options.outputPath);
        // Creates missing parent folders so the stream can open; a path with no parent folder
        // skips this step.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            // JPEG at quality 90 of 100. The value returned is compress's own success flag, and
            // the finally block closes the stream before it is returned.
            return clip.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * What to crop: ratio, input picture and output file.
     */
    public static class ClipOptions {
        private static final String ASPECT_X = "clip_aspect_x";
        private static final String ASPECT_Y = "clip_aspect_y";
        private static final String INPUT_PATH = "clip_input_path";
        private static final String OUTPUT_PATH = "clip_output_path";

        /**
         * Both default to 1, so a ratio left unset gives a square crop; createFromBundle uses the
         * same default when an extra is missing.
         */
        private int aspectX = 1;
        private int aspectY = 1;
        private String inputPath;
        private String outputPath;

        public ClipOptions aspectX(int aspectX) {
            this.aspectX = aspectX;
            return this;
        }

        public ClipOptions aspectY(int aspectY) {
            this.aspectY = aspectY;
            return this;
        }

        public ClipOptions inputPath(String inputPath) {
            this.inputPath = inputPath;
            return this;
        }

        public ClipOptions outputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public void startForResult(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ClipImageActivity.class);
            putInto(intent);
            activity.startActivityForResult(intent, requestCode);
        }

        /**
         * Writes the four fields under the same keys that createFromBundle reads, so the key
         * constants and both methods must change together.
         */
        private void putInto(Intent intent) {
            intent.putExtra(ASPECT_X, aspectX);
            intent.putExtra(ASPECT_Y, aspectY);
            intent.putExtra(INPUT_PATH, inputPath);
            intent.putExtra(OUTPUT_PATH, outputPath);
        }

        public static ClipOptions createFromBundle(Intent intent) {
            ClipOptions options = new ClipOptions();
            options.aspectX = intent.getIntExtra(ASPECT_X, 1);
            options.aspectY = intent.getIntExtra(ASPECT_Y, 1);
            options.inputPath = intent.getStringExtra(INPUT_PATH);
            options.outputPath = intent.getStringExtra(OUTPUT_PATH);
            return options;
        }
    }
}

package com.ralnozo.sjtvim.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Intents for the web pages' file upload (take a photo, pick a file, or a chooser offering both)
 * and the path of the file that came back.
 */
public class FileChooserHelper {

    /**
     * The file a capture intent's photo is written to.
     */
    private static final String EXTRA_OUTPUT_PATH = "com.ralnozo.sjtvim.work.OUTPUT_PATH";

    /**
     * The folder that photos taken for an upload, and downloaded files, are written to.
     */
    public static String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator + "Download" + File.separator;
    }

    /**
     * Camera intent whose photo is written to a new file in the download folder.
     */
    public static Intent createCaptureIntent() {
        File dir = new File(getDownloadDir());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File photo = new File(dir, System.currentTimeMillis() + ".jpg");
        Context context = IMApplication.getInstance();
        Uri output = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo)
                : Uri.fromFile(photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra(EXTRA_OUTPUT_PATH, photo.getPath());
        return intent;
    }

    /**
     * Intent that picks an existing image.
     */
    public static Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Chooser over picking an image, with taking a photo offered beside it.
     */
    public static Intent createChooserIntent() {
        Intent chooser = Intent.createChooser(createPickIntent(), "选择");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{createCaptureIntent()});
        return chooser;
    }

    /**
     * Path of the chosen file: the picked content when the result carries one, else the file that
     * the camera intent (the one started, or the one the chooser offered) wrote to.
     */
    public static String getFilePath(Activity activity, Intent startedIntent, Intent data) {
        if (data != null && data.getData() != null) {
            return getPath(activity, data.getData());
        }
        return getCaptureOutput(startedIntent);
    }

    private static String getCaptureOutput(Intent intent) {
        if (intent == null) {
            return null;
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            return intent.getStringExtra(EXTRA_OUTPUT_PATH);
        }
        android.os.Parcelable[] initial = intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        if (initial != null) {
            for (android.os.Parcelable p : initial) {
                if (p instanceof Intent) {
                    String output = getCaptureOutput((Intent) p);
                    if (output != null) {
                        return output;
                    }
                }
            }
        }
        return null;
    }

    private static String getPath(Activity activity, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = index >= 0 ? cursor.getString(index) : null;
                if (path != null) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return copyToCache(activity, uri);
    }

    private static String copyToCache(Activity activity, Uri uri) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        File file = new File(activity.getCacheDir(), System.currentTimeMillis() + (ext != null ? "." + ext : ""));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            FileUtils.copy(in, out);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

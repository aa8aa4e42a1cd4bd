package com.ralnozo.sjtvim.sjtv.util;

import android.content.Context;

import com.ralnozo.sjtvim.util.FileUtils;

import java.io.File;
import java.text.DecimalFormat;

/** Size and clearing of the app's cache folders (internal and external cache). */
public class CacheHelper {

    /** Total size of the cache folders in megabytes, e.g. "1.25M"; "0M" when empty. */
    public static String getCacheSize(Context context) throws Exception {
        long size = FileUtils.getFolderSize(context.getCacheDir()) + FileUtils.getFolderSize(context.getExternalCacheDir());
        return new DecimalFormat("0.##").format(size / 1024.0 / 1024.0) + "M";
    }

    /** Deletes the files in the cache folders; the folders themselves stay. */
    public static void clearCache(Context context) {
        deleteFiles(context.getCacheDir());
        deleteFiles(context.getExternalCacheDir());
    }

    private static void deleteFiles(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteFiles(child);
            } else {
                child.delete();
            }
        }
    }
}

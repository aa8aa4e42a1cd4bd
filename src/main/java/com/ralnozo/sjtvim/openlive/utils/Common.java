/*
 * Copies the files and folders inside one assets folder to a folder of the same name on external
 * storage, keeping the layout. copyAsset takes only the top-level files. copyAll takes only the
 * top-level folders, which copyFolder walks recursively. A caller that wants everything calls
 * both. Every file goes through copyFile, which creates missing parent folders and overwrites an
 * existing file.
 */
package com.ralnozo.sjtvim.openlive.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the live push resources shipped in the assets folder "alivc_resource" to
 * &lt;external storage&gt;/alivc_resource/, where the push screen reads them (the test audio
 * 441.pcm and the dynamic sticker folders).
 */
public class Common {

    private static final String RESOURCE_DIR = "alivc_resource";

    /**
     * Copies the files at the top of the resource folder.
     */
    public static void copyAsset(Context context) {
        AssetManager assets = context.getAssets();
        File target = new File(Environment.getExternalStorageDirectory(), RESOURCE_DIR);
        try {
            String[] names = assets.list(RESOURCE_DIR);
            // A null listing means there is nothing to copy.
            if (names == null) {
                return;
            }
            for (String name : names) {
                String path = RESOURCE_DIR + "/" + name;
                // Folders are left to copyAll.
                if (!isFolder(assets, path)) {
                    copyFile(assets, path, new File(target, name));
                }
            }
        } catch (IOException e) {
            // Any IOException stops the loop, so names after the failing one are skipped; the
            // error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Copies the folders inside the resource folder, with everything in them.
     */
    public static void copyAll(Context context) {
        AssetManager assets = context.getAssets();
        File target = new File(Environment.getExternalStorageDirectory(), RESOURCE_DIR);
        try {
            String[] names = assets.list(RESOURCE_DIR);
            if (names == null) {
                return;
            }
            for (String name : names) {
                String path = RESOURCE_DIR + "/" + name;
                if (isFolder(assets, path)) {
                    copyFolder(assets, path, new File(target, name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A path counts as a folder only when listing it yields at least one entry.
     */
    private static boolean isFolder(AssetManager assets, String path) throws IOException {
        String[] children = assets.list(path);
        return children != null && children.length > 0;
    }

    /**
     * Walks the tree depth first and mirrors each child under target; a folder on disk is created
     * only when a file beneath it is written.
     */
    private static void copyFolder(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        if (children == null) {
            return;
        }
        for (String child : children) {
            String childPath = path + "/" + child;
            if (isFolder(assets, childPath)) {
                copyFolder(assets, childPath, new File(target, child));
            } else {
                copyFile(assets, childPath, new File(target, child));
            }
        }
    }

    private static void copyFile(AssetManager assets, String path, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = assets.open(path);
        OutputStream out;
        // If the output cannot be created, the asset already opened is closed before the exception
        // is rethrown.
        try {
            out = new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream; each pass writes only the bytes actually
            // read, up to 4096.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

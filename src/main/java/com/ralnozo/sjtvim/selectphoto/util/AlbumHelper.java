/*
 * Queries the media store for all images, newest first, and groups them by folder name in a
 * LinkedHashMap. Folders therefore come out in the order their newest image appears. The singleton
 * needs init before getFolders; without a context, the query throws inside the try and an empty
 * list is returned.
 */
package com.ralnozo.sjtvim.selectphoto.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ralnozo.sdkjar.model.ForwardContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, grouped by folder.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    private Context context;

    public static AlbumHelper getInstance() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * The folders with their images (name, path, time added in milliseconds), read from the media
     * store.
     */
    public List<AlbumFolder> getFolders(boolean refresh) {
        Map<String, AlbumFolder> byBucket = new LinkedHashMap<String, AlbumFolder>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor skips the loop and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    // Rows without a file path are skipped.
                    continue;
                }
                String bucket = cursor.getString(2);
                if (bucket == null) {
                    // Images with no folder name are grouped under the empty name.
                    bucket = "";
                }
                AlbumFolder folder = byBucket.get(bucket);
                if (folder == null) {
                    folder = new AlbumFolder();
                    folder.name = bucket;
                    byBucket.put(bucket, folder);
                }
                ForwardContact image = new ForwardContact();
                image.name = cursor.getString(1) == null ? "" : cursor.getString(1);
                // DATE_ADDED is in seconds; multiplying by 1000 gives milliseconds, so 1500000000
                // becomes 1500000000000.
                image.time = cursor.getLong(3) * 1000L;
                image.setPath(path);
                folder.images.add(image);
            }
        } catch (Exception e) {
            // A failed query is printed, and the folders read so far are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed on every path, including after an exception.
                cursor.close();
            }
        }
        return new ArrayList<AlbumFolder>(byBucket.values());
    }
}

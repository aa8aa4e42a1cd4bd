package com.ralnozo.sdk.utils;

import java.io.File;

/**
 * Size checks of a file before it is sent in a chat.
 */
public class FileUtil {

    /** The largest file a chat message may carry: 100 MB. */
    private static final long SIZE_LIMIT = 100L * 1024 * 1024;

    /**
     * The file's length in bytes; 0 when it is missing or not a file.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.isFile()) {
            return 0;
        }
        return file.length();
    }

    public static boolean isOverLimit(long size) {
        return size > SIZE_LIMIT;
    }
}

package com.ralnozo.sjtvim.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sjtvim.business.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Files of chat and collection messages: downloads of attachments and videos into the app's cache
 * folder (named after the address, so a file is fetched once), copies into the gallery folder, and
 * the cache folder's size and clearing.
 */
public class FileUtils {

    /** Where downloaded attachments and videos are kept. */
    public static String cacheDir = AppState.storagePath + "cache/";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** Creates the folders the given file path (or folder path ending in "/") needs. */
    public static void createDir(String path) {
        File file = new File(path);
        File dir = path.endsWith("/") ? file : file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Copies a file to the given path; false when it fails. */
    public static boolean copyFile(String srcPath, String destPath) {
        try {
            createDir(destPath);
            InputStream in = new FileInputStream(srcPath);
            try {
                OutputStream out = new FileOutputStream(destPath);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves a copy of the file into the public pictures folder; returns its path, "" on failure. */
    public static String saveFile(String srcPath, String name) {
        if (!isFileExists(srcPath)) {
            return "";
        }
        String destPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                + "/ralnozo/" + name;
        return copyFile(srcPath, destPath) ? destPath : "";
    }

    /** The cache path a download of the address is kept at. */
    private static String localPath(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return cacheDir + Integer.toHexString(url.hashCode()) + "_" + name;
    }

    /** Whether a downloaded video path is the download of this address. */
    public static boolean matchesVideo(String url, String videoPath) {
        return !TextUtils.isEmpty(url) && localPath(url).equals(videoPath);
    }

    /** Downloads an attachment; the listener's downloadFileFinished gets its path. */
    public static void downloadFile(final String url, final MediaDownloadListener listener) {
        download(url, new Runnable1() {
            @Override
            public void run(String path) {
                listener.downloadFileFinished(path);
            }
        });
    }

    /** Downloads a video; the listener's downloadVideoFinished gets its path and the view. */
    public static void downloadVideo(final ImageView view, final String url, final MediaDownloadListener listener) {
        download(url, new Runnable1() {
            @Override
            public void run(String path) {
                listener.downloadVideoFinished(path, view);
            }
        });
    }

    private interface Runnable1 {
        void run(String path);
    }

    /**
     * Fetches the address into the cache on a worker thread (at once when already there) and hands
     * the path to done on the main thread. A failed download calls nothing.
     */
    private static void download(final String url, final Runnable1 done) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = localPath(url);
                File file = new File(path);
                if (!file.exists()) {
                    File part = new File(path + "." + Thread.currentThread().getId() + ".part");
                    try {
                        createDir(path);
                        Response response = CLIENT.newCall(new Request.Builder().url(HttpHelper.serverUrl(url)).build()).execute();
                        try {
                            if (!response.isSuccessful()) {
                                return;
                            }
                            OutputStream out = new FileOutputStream(part);
                            try {
                                copy(response.body().byteStream(), out);
                            } finally {
                                out.close();
                            }
                        } finally {
                            response.close();
                        }
                        if (!part.renameTo(file)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        part.delete();
                        return;
                    }
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        done.run(path);
                    }
                });
            }
        }).start();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** Deletes everything inside the folder, and the folder itself when deleteThisPath is set. */
    public static void deleteFolder(String path, boolean deleteThisPath) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolder(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /** A size in bytes as B, KB, MB or GB with up to two decimals, e.g. "1.5MB". */
    public static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024.0) + "MB";
        }
        return format.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }
}

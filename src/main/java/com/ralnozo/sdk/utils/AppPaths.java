package com.ralnozo.sdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sjtvim.business.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The folders of the chat's pictures and the downloads of images and avatars into them. A
 * download is kept under the hash of its address, so that a picture is fetched once and a kept
 * path can be checked against the address it came from (isCached).
 */
public class AppPaths {

    /** Photos taken and pictures made for sending. */
    public static String basePath = AppState.storagePath + "im/";
    /** Downloaded chat images. */
    public static String imageDir = basePath + "image/";
    /** Downloaded avatars. */
    public static String headPhotoDir = basePath + "headphoto/";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private interface Progress {
        void onProgress(int percent);
    }

    private interface Done {
        void run(String path);
    }

    /**
     * True when path is the kept download of url: the file is there and is named after url.
     */
    public static boolean isCached(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.getName().equals(HashUtil.hash(url));
    }

    /** Downloads a chat image; the listener's show gets the view and the path. */
    public static void downloadImage(final ImageView view, String url, final MediaDownloadListener listener) {
        download(url, imageDir, null, new Done() {
            @Override
            public void run(String path) {
                if (!TextUtils.isEmpty(path)) {
                    listener.show(view, path);
                }
            }
        });
    }

    /** Downloads an avatar; the listener's downloadHeadPhotoFinished gets the view and the path. */
    public static void downloadHeadPhoto(final ImageView view, String url, final MediaDownloadListener listener) {
        download(url, headPhotoDir, null, new Done() {
            @Override
            public void run(String path) {
                if (!TextUtils.isEmpty(path)) {
                    listener.downloadHeadPhotoFinished(view, path);
                }
            }
        });
    }

    /** Downloads an avatar; the listener gets the address, the view and the path. */
    public static void loadHeadPhoto(final ImageView view, final String url, final ImageLoadListener listener) {
        download(url, headPhotoDir, null, new Done() {
            @Override
            public void run(String path) {
                if (!TextUtils.isEmpty(path)) {
                    listener.onHeadPhotoLoaded(url, view, path);
                }
            }
        });
    }

    /** Downloads a chat image, reporting the percentage done; a failure ends with "". */
    public static void downloadWithCallback(final ImageView view, String url, final DownloadCallback callback) {
        download(url, imageDir, new Progress() {
            @Override
            public void onProgress(int percent) {
                callback.onProgress(percent);
            }
        }, new Done() {
            @Override
            public void run(String path) {
                callback.onDownloadSuccess(view, path);
            }
        });
    }

    /**
     * The picture at url, downloaded into the image folder if it is not there yet, decoded; null
     * when it cannot be had. It blocks, so it runs off the main thread.
     */
    public static Bitmap loadBitmap(String url) {
        String path = fetch(url, imageDir, null);
        return TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Fetches on a worker thread and hands the path ("" on failure) to done on the main thread.
     */
    private static void download(final String url, final String dir, final Progress progress, final Done done) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = fetch(url, dir, progress);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        done.run(path);
                    }
                });
            }
        }).start();
    }

    /**
     * The kept path of url under dir, downloading it first when needed; "" on failure.
     */
    private static String fetch(String url, String dir, final Progress progress) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        File file = new File(dir, HashUtil.hash(url));
        if (file.isFile()) {
            return file.getPath();
        }
        File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
        try {
            file.getParentFile().mkdirs();
            Response response = CLIENT.newCall(new Request.Builder().url(HttpHelper.serverUrl(url)).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    return "";
                }
                long total = response.body().contentLength();
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (progress != null && total > 0) {
                            final int percent = (int) (done * 100 / total);
                            MAIN.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.onProgress(percent);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            return part.renameTo(file) ? file.getPath() : "";
        } catch (Exception e) {
            e.printStackTrace();
            part.delete();
            return "";
        }
    }
}

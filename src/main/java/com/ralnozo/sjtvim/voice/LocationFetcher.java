/*
 * Each call starts a new thread that does blocking OkHttp I/O through the app's shared client. It
 * then posts the outcome through one static main-thread handler, so listeners and callbacks run on
 * the UI thread, not the worker. Both methods post even when the address is empty or the request
 * fails. Nothing is cached between calls.
 */
package com.ralnozo.sjtvim.voice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sjtvim.business.HttpHelper;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.media.LiveCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches by address: the file of a voice message into the voice cache, its local path handed to
 * the listener's play() on the main thread ("" when the download failed); and the play address of
 * a radio programme, where its address leads after redirects (the HTTP Location), handed to the
 * callback on the main thread.
 */
public class LocationFetcher {

    /**
     * Static and bound to the main looper, so all instances post their results to the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void downloadVoice(final String url, final MediaDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty unless the response body was copied in full.
                String path = "";
                try {
                    if (!TextUtils.isEmpty(url)) {
                        File dir = new File(IMApplication.getInstance().getCacheDir(), "voice");
                        dir.mkdirs();
                        // The name is the last path segment with any query removed:
                        // ".../v/abc.amr?t=1" gives "abc.amr", and an address ending in "/" gives
                        // an empty name and the timestamp fallback.
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        if (name.contains("?")) {
                            name = name.substring(0, name.indexOf('?'));
                        }
                        // A file of the same name from an earlier download is overwritten.
                        File file = new File(dir, TextUtils.isEmpty(name) ? System.currentTimeMillis() + ".amr" : name);
                        Request request = new Request.Builder().url(HttpHelper.serverUrl(url)).build();
                        Response response = HttpHelper.getClient().newCall(request).execute();
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                InputStream in = response.body().byteStream();
                                FileOutputStream out = new FileOutputStream(file);
                                try {
                                    // Copied in 4 KB chunks until read() returns -1 at end of
                                    // stream.
                                    byte[] buffer = new byte[4096];
                                    int n;
                                    while ((n = in.read(buffer)) != -1) {
                                        out.write(buffer, 0, n);
                                    }
                                } finally {
                                    out.close();
                                    in.close();
                                }
                                // Set only after the whole body was written, so an exception
                                // mid-copy leaves the empty result.
                                path = file.getAbsolutePath();
                            }
                        } finally {
                            response.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can capture it.
                final String result = path;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.play(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void fetch(final LiveEntity entity, final LiveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = entity.getUrl();
                    // Only addresses starting with "http" are looked up; any other address reaches
                    // the callback unchanged.
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        // HEAD fetches headers only; OkHttp follows redirects by default, so
                        // response.request() is the last request made and its URL the final
                        // address.
                        Request request = new Request.Builder().url(HttpHelper.serverUrl(url)).head().build();
                        Response response = HttpHelper.getClient().newCall(request).execute();
                        // An unsuccessful status leaves the entity's address as it was.
                        if (response.isSuccessful()) {
                            entity.setUrl(response.request().url().toString());
                        }
                        // Closed after each HEAD request, whether or not the status was
                        // successful.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback receives the same entity object, changed in place on the
                        // worker thread.
                        if (callback != null) {
                            callback.onEntityLoaded(entity);
                        }
                    }
                });
            }
        }).start();
    }
}

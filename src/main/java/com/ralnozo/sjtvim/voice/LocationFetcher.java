package com.ralnozo.sjtvim.voice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sjtvim.business.HttpHelper;
import com.ralnozo.sjtvim.business.IMApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the file of a voice message into the voice cache and hands its local path to the
 * listener's play() on the main thread ("" when the download failed).
 */
public class LocationFetcher {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void downloadVoice(final String url, final MediaDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = "";
                try {
                    if (!TextUtils.isEmpty(url)) {
                        File dir = new File(IMApplication.getInstance().getCacheDir(), "voice");
                        dir.mkdirs();
                        String name = url.substring(url.lastIndexOf('/') + 1);
                        if (name.contains("?")) {
                            name = name.substring(0, name.indexOf('?'));
                        }
                        File file = new File(dir, TextUtils.isEmpty(name) ? System.currentTimeMillis() + ".amr" : name);
                        Request request = new Request.Builder().url(HttpHelper.serverUrl(url)).build();
                        Response response = HttpHelper.getClient().newCall(request).execute();
                        if (response.isSuccessful() && response.body() != null) {
                            InputStream in = response.body().byteStream();
                            FileOutputStream out = new FileOutputStream(file);
                            byte[] buffer = new byte[4096];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                            out.close();
                            in.close();
                            path = file.getAbsolutePath();
                        }
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
}

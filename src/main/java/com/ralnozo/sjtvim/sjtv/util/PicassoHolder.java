package com.ralnozo.sjtvim.sjtv.util;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.ralnozo.sjtvim.widget.OkHttpDownloader;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoHolder {

    private static PicassoHolder instance;

    private Picasso picasso;

    private PicassoHolder(Context context) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();

                    Request rewrittenRequest = originalRequest.newBuilder()
                            .url(com.ralnozo.sjtvim.business.HttpHelper.serverUrl(originalRequest.url().toString()))
                            .header("Referer", "https://web.appserver.example")
                            .method(originalRequest.method(), originalRequest.body())
                            .build();
                    return chain.proceed(rewrittenRequest);
                }
            }).build();
            picasso = new Picasso.Builder(context)
                    .downloader(new OkHttpDownloader(okHttpClient))
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PicassoHolder getInstance(Context context) {
        if (instance == null) {
            instance = new PicassoHolder(context);
        }
        return instance;
    }

    public Picasso getPicasso() {
        return picasso;
    }
}

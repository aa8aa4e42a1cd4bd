package com.ralnozo.sjtvim.sjtv.util;

import android.content.Context;

import com.squareup.a.t;
import com.ralnozo.sjtvim.widget.OkHttpDownloader;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoHolder {

    private static PicassoHolder instance;

    private t picasso;

    private PicassoHolder(Context context) {
        try {
            OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();

                    Request compressedRequest = originalRequest.newBuilder()
                            .header("Referer", "https://web.appserver.example")
                            .method(originalRequest.method(), originalRequest.body())
                            .build();
                    return chain.proceed(compressedRequest);
                }
            }).build();
            picasso = new t.a_2(context)
                    .a(new OkHttpDownloader(okHttpClient))
                    .a();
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

    public t getPicasso() {
        return picasso;
    }
}

package com.ralnozo.sjtvim.business;

import android.util.Log;

import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.util.RequestLogUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHelper {

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    private static OkHttpClient client;

    private static String executeRequest(String url, RequestBody body, boolean isLog) {
        long start = System.currentTimeMillis();
        String json = "";
        try {
            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder().url(url);
            if (body != null) {
                builder.post(body);
            }
            Request request = builder.build();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    json = responseBody.string();
                }

            }
        } catch (Exception e) {
            String message = e.getMessage();
        }
        if (isLog) {
            long end = System.currentTimeMillis();
            long timeConsumed = end - start;
            RequestLogUtils.logRequest(url, timeConsumed, json);
        }
        return json;
    }

    private static String executeLoggedRequest(String url, RequestBody body) {
        return executeRequest(url, body, true);
    }

    public static String doGet(String url) {
        return executeLoggedRequest(url, null);
    }

    public static String doPostForm(String url, List<NameValuePair> params) {
        long start = System.currentTimeMillis();
        String json = "";
        RequestBody body;
        try {
            // 获取userId和token
            if (AppState.loginInfo != null) {
                try {
                    String userId = AppState.loginInfo.getData().getId() + "";
                    String token = AppState.loginInfo.getData().getToken();
                    String userIdEncrypted = DesCipher.encrypt(userId);
                    String tokenEncrypted = DesCipher.encrypt(token);
                    params.add(new NameValuePair("userid", userIdEncrypted));
                    params.add(new NameValuePair("token", tokenEncrypted));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < params.size(); i++) {
                builder.add(params.get(i).getName(), params.get(i).getValue());
            }
            body = builder.build();
            json = executeRequest(url, body, false);
            // 非json格式的返回视为无效
            if (!CommonUtils.isJsonString(json)) {
                return "";
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Log.d("error", "### e = " + e.toString());
        }
        //记录请求信息
        long end = System.currentTimeMillis();
        long timeConsumed = end - start;
        RequestLogUtils.logRequestWithParams(url, params, timeConsumed, json);
        return json;
    }
}

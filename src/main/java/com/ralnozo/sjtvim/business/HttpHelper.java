/*
 * Sends HTTP requests through one shared OkHttpClient and returns response bodies as strings, with
 * "" meaning nothing usable came back. doGet and doPostForm both go through executeRequest, which
 * rewrites the URL with serverUrl, posts only when a body is given, and reads the body only for
 * successful responses. doPostForm adds the logged-in user's encrypted id and token, drops replies
 * that are not JSON and logs the call itself; for doGet, executeRequest does the logging.
 */
package com.ralnozo.sjtvim.business;

import android.util.Log;

import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sdkjar.http.RequestLogger;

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
        // Built on first use and reused afterwards, with 15-second connect and read timeouts.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    private static OkHttpClient client;

    /**
     * The URL a request goes to. With the system property sjtv.server set (e.g.
     * http://127.0.0.1:8123/, the server replacement in stubs/server), it replaces the scheme,
     * host and port of url, and a url without them is taken as a path on it; unset, url stays.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("sjtv.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int host = url.indexOf("://");
        String rest;
        if (host < 0) {
            rest = url.startsWith("/") ? url : "/" + url;
        } else {
            int end = host + 3;
            while (end < url.length() && "/?#".indexOf(url.charAt(end)) < 0) {
                end++;
            }
            rest = url.substring(end);
        }
        return server.replaceAll("/+$", "") + rest;
    }

    private static String executeRequest(String url, RequestBody body, boolean isLog) {
        long start = System.currentTimeMillis();
        String json = "";
        try {
            OkHttpClient client = getClient();
            Request.Builder builder = new Request.Builder().url(serverUrl(url));
            // Without a body the builder keeps its default GET.
            if (body != null) {
                builder.post(body);
            }
            Request request = builder.build();
            Response response = client.newCall(request).execute();
            // A non-2xx status or any exception leaves json as "", so callers cannot tell a
            // failure from an empty body.
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    json = responseBody.string();
                }

            }
            response.close();
        } catch (Exception e) {
            String message = e.getMessage();
        }
        if (isLog) {
            long end = System.currentTimeMillis();
            long timeConsumed = end - start;
            // Logs the url as passed in, not the rewritten one, with an empty parameter list.
            RequestLogger.logRequest(url, new java.util.ArrayList<NameValuePair>(), timeConsumed, json);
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
                    // Appends to the caller's list, so reusing one list adds userid and token
                    // again. If the login data can't be read, the request is sent without them.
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
                // This return skips the logging below, so non-JSON replies are never logged.
                return "";
            }
        } catch (Exception e) {
            String message = e.getMessage();
            Log.d("error", "### e = " + e.toString());
        }
        //记录请求信息
        long end = System.currentTimeMillis();
        long timeConsumed = end - start;
        // The logged params include the added userid and token.
        RequestLogger.logRequest(url, params, timeConsumed, json);
        return json;
    }
}

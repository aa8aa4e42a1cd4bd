package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sdkjar.http.RequestLogger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpHelper {

    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(5000, TimeUnit.MILLISECONDS)
                    .readTimeout(5_000, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Get请求
     */
    public static void getAsync(final Context context, final String url, List<String> params,
                                final HttpCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(com.ralnozo.sjtvim.business.HttpHelper.serverUrl(url)).get().build();
                getClient().newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(call, e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String rsp = response.body().string();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(call, rsp, 10000);

                                Log.d("dd", "response: " + rsp);
                            }
                        });
                    }
                });
            }
        }).start();
    }


    public static void postForm(final Context context, final String url,
                                final List<NameValuePair> params,
                                final HttpCallback callback) {
        final long startTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = getClient();
                FormBody.Builder builder = new FormBody.Builder();
                String uid;
                try {
                    if (AppState.loginInfo != null) {
                        uid = "" + AppState.loginInfo.getData().getId();
                        String accessToken = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
                        params.add(new NameValuePair("token", accessToken));
                        params.add(new NameValuePair("userid", DesCipher.encrypt(uid)));
                        params.add(new NameValuePair("userId", DesCipher.encrypt(uid)));
                    } else {
                        params.add(new NameValuePair("userid", ""));
                        params.add(new NameValuePair("userId", ""));
                    }

                    // 添加device info
                    String strInfo = DeviceInfo.getDeviceInfoJson(context);
                    JSONObject json = new JSONObject(strInfo);
                    params.add(new NameValuePair("recordmac", DesCipher.encrypt(json.getString("mac"))));
                    params.add(new NameValuePair("recorddevice_id", DesCipher.encrypt(json.getString("device_id"))));
                    params.add(new NameValuePair("recordmodel", DesCipher.encrypt(json.getString("model"))));
                    params.add(new NameValuePair("recordbrand", DesCipher.encrypt(json.getString("brand"))));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (params != null) {
                    for (NameValuePair nameValuePair : params) {
                        builder.add(nameValuePair.getName(), nameValuePair.getValue());
                    }
                }

                Request request = new Request.Builder().url(com.ralnozo.sjtvim.business.HttpHelper.serverUrl(url)).post(builder.build()).build();
                client.newCall(request).enqueue(new okhttp3.Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(call, e);
                                Log.d("dd", "### error: " + e.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String rsp = response.body().string();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RequestLogger.logRequest(url, params, System.currentTimeMillis() - startTime, rsp);
                                if (!CommonUtils.isEmptyString(rsp)) {
                                    if (CommonUtils.isJsonString(rsp)) {
                                        Base_S_Bean baseS = GsonUtil.fromJson(rsp, Base_S_Bean.class);
                                        switch (baseS.getCode()) {
                                            case 10000:
                                                callback.onResponse(call, rsp, 10000);
                                                break;
                                            case 10009:
                                                PrefsUtil.clearUserPrefs(context);
                                                AppState.loginInfo = GsonUtil.fromJson(rsp, LoginBean.class);
                                                DeviceInfo.serverIp = AppState.loginInfo.getData().getList().get(0).getIp();
                                                DeviceInfo.serverPort = AppState.loginInfo.getData().getList().get(0).getPort();
                                                PrefsUtil.saveUserPref(context, "user_info_json", rsp);
                                                callback.onResponse(call, rsp, -10000);
                                                break;
                                            case 10002:
                                                if (!CommonUtils.isEmptyString(baseS.getMsg())) {
                                                    Toast.makeText(context, baseS.getMsg(), Toast.LENGTH_SHORT).show();
                                                }
                                                callback.onResponse(call, rsp, -10000);
                                                break;
                                            case 10003:
                                                if (AppState.loginInfo != null) {
                                                    PrefsUtil.clearUserPrefs(context);
                                                    AppState.loginInfo = null;
                                                    Intent intent = new Intent(context, LoginActivity.class);
                                                    ((Activity) context).startActivityForResult(intent, 995);
                                                    Toast.makeText(context, baseS.getMsg(), Toast.LENGTH_SHORT).show();
                                                }
                                                callback.onResponse(call, rsp, -10000);
                                                break;
                                            case 10001:
                                                PrefsUtil.clearUserPrefs(context);
                                                AppState.loginInfo = null;
                                                callback.onResponse(call, rsp, -10000);
                                                break;
                                            case 10006:
                                                if (!CommonUtils.isEmptyString(baseS.getMsg())) {
                                                    Toast.makeText(context, baseS.getMsg(), Toast.LENGTH_SHORT).show();
                                                }
                                                callback.onResponse(call, rsp, 10006);
                                                break;
                                            case 10004:
                                                callback.onResponse(call, rsp, -10004);
                                                break;
                                            default:
                                                callback.onResponse(call, rsp, -10000);
                                                break;
                                        }
                                    } else {
                                        Log.d("dd", "### error : " + url + " --- 返回数据非json数据");
                                    }
                                } else {
                                    Log.d("dd", "### error : " + url + " --- message = null");
                                }
                            }
                        });
                    }
                });

            }
        }).start();
    }
}

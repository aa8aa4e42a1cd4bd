/*
 * Posts form data to three fixed HTTPS hosts through HttpHelper.doPostForm, each method putting
 * its host in front of a path name. Only postApi inspects the reply. It substitutes a synthetic
 * JSON error when the device is offline or the body is empty or not JSON, and it reacts to two
 * server codes by clearing stored user preferences. recordVisitAsync builds a visit record on a
 * background thread, filling DeviceInfo.deviceKey and DeviceInfo.phoneNumber lazily, and sends it
 * through postServerApi without reading the reply.
 */
package com.ralnozo.sjtvim.business;

import android.text.TextUtils;
import android.widget.Toast;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.LoginBean;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ApiClient {

    public static String postApi(String pathName, List<NameValuePair> nameValuePairs) {
        String serverUrl = "https://core.host-a.example/" + pathName;
        // The request is sent before connectivity is checked, so when the network check fails any
        // real reply is discarded and replaced with the -10006 JSON.
        String result = HttpHelper.doPostForm(serverUrl, nameValuePairs);
        if (NetworkUtil.isNetworkAvailable(IMApplication.getInstance())) {
            // An empty body while online becomes code -10005, so callers get a JSON object with
            // code and msg fields instead of an empty string.
            if (CommonUtils.isEmptyString(result)) {
                result = "{\"code\": -10005, \"msg\": \"网络正在加载中\"}";
            } else {
                if (CommonUtils.isJsonString(result)) {
                    final Base_S_Bean baseBean = GsonUtil.fromJson(result, Base_S_Bean.class);
                    // Code 10003 wipes stored user preferences and shows the server's msg as a
                    // toast; the toast is posted through BaseActivity.curentActivity's UI thread
                    // because this method is called from worker threads such as AppUpdater's.
                    if (10003 == baseBean.getCode()) {
                        PrefsUtil.clearUserPrefs(IMApplication.getInstance());
                        BaseActivity.curentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IMApplication.getInstance().getApplicationContext(), baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else if (10009 == baseBean.getCode()) {
                        PrefsUtil.clearUserPrefs(IMApplication.getInstance());
                        AppState.loginInfo = GsonUtil.fromJson(result, LoginBean.class);
                        DeviceInfo.serverIp = AppState.loginInfo.getData().getList().get(0).getIp();
                        DeviceInfo.serverPort = AppState.loginInfo.getData().getList().get(0).getPort();
                        PrefsUtil.saveUserPref(IMApplication.getInstance(), "user_info_json", result);
                    }
                } else {
                    result = "{\"code\": -10005, \"msg\": \"网络正在加载中\"}";
                }
            }
        } else {
            result = "{\"code\": -10006, \"msg\": \"请您开启网络\"}";
        }
        return result;
    }

    /**
     * Unlike postApi, returns the raw reply with no connectivity check and no code handling.
     */
    public static String postRsaApi(String pathName, List<NameValuePair> nameValuePairs) {
        String serverUrl = "https://crypt.host-c.example/" + pathName;
        return HttpHelper.doPostForm(serverUrl, nameValuePairs);
    }

    /**
     * Records a visit with an empty title and url.
     */
    public static void recordVisit(String controllerName) {
        recordVisitAsync(controllerName, "", "");
    }

    /**
     * Returns at once; the lookups and the post run on a new thread, and any exception there,
     * including a failed device-info parse, is caught and dropped, so that visit is simply not
     * recorded.
     */
    public static void recordVisitAsync(final String controllerName, final String title, final String url) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // deviceKey is cached in DeviceInfo after the first successful lookup;
                    // getString throws when getDeviceInfoJson produced no device_id field, which
                    // ends this attempt and leaves the key empty for the next call.
                    if (TextUtils.isEmpty(DeviceInfo.deviceKey)) {
                        String deviceInfo = DeviceInfo.getDeviceInfoJson(IMApplication.getInstance());
                        JSONObject jsonObject = new JSONObject(deviceInfo);
                        DeviceInfo.deviceKey = jsonObject.getString("device_id");
                    }

                    // Logged-out visits send uid 0 and the SIM line number (or 0 when
                    // unavailable); logged-in visits send the AccountManager account and user id.
                    String phoneNumber = "0";
                    String uid = "0";
                    boolean isLogin = AccountManager.isLoggedIn();
                    if (isLogin) {
                        phoneNumber = AccountManager.getInstance().getAccount();
                        uid = AccountManager.getInstance().getUserId();
                    } else {
                        if (TextUtils.isEmpty(DeviceInfo.phoneNumber)) {
                            DeviceInfo.phoneNumber = DeviceInfo.getPhoneNumber(IMApplication.getInstance());
                        }
                        phoneNumber = DeviceInfo.phoneNumber;
                    }

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new NameValuePair("ActionControllerName", controllerName));
                    nameValuePairs.add(new NameValuePair("ActionPhoneType", "Android"));
                    nameValuePairs.add(new NameValuePair("ActionPhoneKey", DeviceInfo.deviceKey));
                    nameValuePairs.add(new NameValuePair("ActionPhone", phoneNumber));
                    nameValuePairs.add(new NameValuePair("ActionMemID", uid));
                    nameValuePairs.add(new NameValuePair("ActionTitle", title));
                    nameValuePairs.add(new NameValuePair("ActionUrl", url));

                    ApiClient.postServerApi("Passenger/LogUserVisitCount", nameValuePairs);
                } catch (Exception ex) {
                    String err = ex.getMessage();
                }
            }
        }).start();
    }

    public static String postServerApi(String pathName, List<NameValuePair> nameValuePairs) {
        String serverUrl = "https://stats.host-b.example/" + pathName;
        return HttpHelper.doPostForm(serverUrl, nameValuePairs);
    }

}

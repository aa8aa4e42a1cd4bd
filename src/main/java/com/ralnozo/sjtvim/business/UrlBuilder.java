/*
 * Issues GET requests through HttpHelper.doGet against the same three hosts ApiClient posts to,
 * and returns the raw reply without the status handling that ApiClient.postApi applies.
 */
package com.ralnozo.sjtvim.business;

import android.net.Uri;
import android.util.Log;

public class UrlBuilder {

    public static String getRaw(String serverUrl) {
        return HttpHelper.doGet(serverUrl);
    }

    public static String getApi(String pathName) {
        // getCommonQuery adds entid and scate after & or ? depending on whether pathName already
        // carries a query.
        String apiUrl = "https://core.host-a.example/" + pathName + DeviceInfo.getCommonQuery(pathName);
        return HttpHelper.doGet(apiUrl);
    }

    public static void editPhoneModel(final String uid, final String token, final String phoneModel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // token and phoneModel are URI-encoded while uid goes in as is; the reply is
                // discarded.
                UrlBuilder.getApi("Home/DoEditPhoneModel?uid=" + uid + "&token=" + Uri.encode(token) + "&phoneModel=" + Uri.encode(phoneModel));

                // The logged URL leaves out the token.
                Log.e("---url---", "Home/DoEditPhoneModel?uid=" + uid + "&phoneModel=" + phoneModel);
            }
        }).start();
    }

    public static String getServerApi(String pathName) {
        String serverUrl = "https://stats.host-b.example/" + pathName;
        return HttpHelper.doGet(serverUrl);
    }

    public static String getRsaApi(String pathName) {
        String serverUrl = "https://crypt.host-c.example/" + pathName;
        Log.e("----sendcheMessage----", serverUrl);
        return HttpHelper.doGet(serverUrl);
    }
}

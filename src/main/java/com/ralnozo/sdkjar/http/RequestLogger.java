/*
 * Writes one warning-level log entry per form request under the tag "request": the url, one line
 * per parameter, the elapsed time and the result.
 */
package com.ralnozo.sdkjar.http;

import android.util.Log;

import com.ralnozo.sjtvim.business.NameValuePair;

import java.util.List;

public class RequestLogger {
    public static boolean enabled = true;

    public static void logRequest(String url, List<NameValuePair> params, long time, String result) {
        try {
            // Clearing the public static enabled flag turns off logging for all requests.
            if (!enabled) return;
            String logger = "\nurl=" + url;
            for (int i = 0; i < params.size(); i++) {
                logger += "\n" + params.get(i).getName() + "=" + params.get(i).getValue();
            }
            logger += ("\nrequestTime=" + time);
            logger += "\nresult=" + result;
            Log.w("request", logger);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

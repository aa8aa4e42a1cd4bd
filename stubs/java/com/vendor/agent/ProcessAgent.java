package com.vendor.agent;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics agent that CrashHandler tells about a process that is about to be
 * killed (an outside analytics service, not served by any registry). There is no analytics
 * service here: it only logs the call.
 */
public class ProcessAgent {

    public static void onKillProcess(Context context) {
        Log.i("ProcessAgent", "onKillProcess " + context.getPackageName());
    }
}

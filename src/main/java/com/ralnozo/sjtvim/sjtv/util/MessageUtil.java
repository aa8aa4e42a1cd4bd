/*
 * Static helpers for messages: an alert dialog with one dismiss button, a toast with a matching
 * log line, and dismissal of a shared dialog reference. The toast and dialog are held in static
 * fields shared by every caller.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class MessageUtil {

    public static final void showAlert(Context context, String message, String title){
        if(message == null){
            return;
        }
        // Each comma becomes a line break, so "a,b" shows as two lines; a null message shows
        // nothing.
        message = message.replace(",", "\n");
        Log.d("Util", message);
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
		.setNegativeButton("知道了", null)
		.create().show();
    }

    /**
     * Dismisses and clears the shared dialog when one is held; otherwise does nothing.
     */
    public static final void dismissDialog(){
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    // 封装Toast和日志显示
    public static final void logAndShowToast(final Activity context,
            final String message, final String logMode) {
        // "w" logs a warning, "e" an error, and anything else, null included, logs at debug level.
        if ("w".equals(logMode)) {
            Log.w("sdkDemo", message);
        } else if ("e".equals(logMode)) {
            Log.e("sdkDemo", message);
        } else {
            Log.d("sdkDemo", message);
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancels the previous toast first, so rapid calls show only the latest message
                // instead of queuing.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Logs at debug level and shows the toast.
     */
    public static final void showToast(Activity context, String message) {
        logAndShowToast(context, message, null);
    }
    private static String hexDigits = "0123456789ABCDEF";
    public static int apiLevel = 19;
    public static String openDocumentAction = "android.intent.action.OPEN_DOCUMENT";
    
    
    private static Dialog dialog;
    
    private static Toast toast;
}

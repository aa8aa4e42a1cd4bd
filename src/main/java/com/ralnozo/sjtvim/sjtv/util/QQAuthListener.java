/*
 * Tencent SDK UI listener that moves each login callback onto a Handler. onComplete, onError and
 * onCancel post codes 0, 1 and 2, and the Handler shows the response or error in an alert through
 * MessageUtil and dismisses the dialog. On cancel it only shows a toast. Each callback returns
 * early when cancelled is true.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthListener implements IUiListener {

    private Context context;
    private Handler handler;
    private boolean cancelled;

    public QQAuthListener(Context context) {
        // The no-argument Handler binds to the Looper of the thread running the constructor. Build
        // this listener on the main thread so the alerts and toasts run there, whatever thread the
        // SDK calls back on.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // msg.obj holds what onComplete received, which this cast requires to be a
                        // JSONObject.
                        JSONObject response = (JSONObject) msg.obj;
                        MessageUtil.showAlert(context, response.toString(), "onComplete");
                        MessageUtil.dismissDialog();
                        break;
                    case 1:
                        UiError error = (UiError) msg.obj;
                        MessageUtil.showAlert(context, "errorMsg:" + error.errorMessage + "errorDetail:" + error.errorDetail, "onError");
                        MessageUtil.dismissDialog();
                        break;
                    case 2:
                        // Casts the context, so a listener built with a non-Activity context
                        // throws ClassCastException on cancel. This branch leaves the dialog open.
                        MessageUtil.showToast((Activity) context, "onCancel");
                        break;
                }
            }
        };
        this.context = context;
    }

    @Override
    public void onComplete(Object response) {
        if (cancelled) return;
        // obtainMessage reuses a pooled Message already targeted at this handler.
        Message msg = handler.obtainMessage();
        msg.what = 0;
        msg.obj = response;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(UiError error) {
        if (cancelled) return;
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel() {
        if (cancelled) return;
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }
}

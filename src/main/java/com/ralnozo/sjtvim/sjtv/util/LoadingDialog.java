/*
 * Shows and hides a full-screen loading spinner for one Activity, built from ZLoadingDialog with a
 * single-circle animation, an orange colour and a transparent dialog background.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.graphics.Color;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

public class LoadingDialog {
    public ZLoadingDialog loadingView;
    public Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        // Each call builds a new dialog and replaces the field, so hideLoading can only dismiss
        // the latest one.
        loadingView = new ZLoadingDialog(activity);
        loadingView.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                .setLoadingColor(Color.parseColor("#ff8854"))
                .setDialogBackgroundColor(Color.parseColor("#00FFFFFF"))
                .show();
    }

    public void hideLoading() {
        if (null != loadingView) {
            loadingView.dismiss();
        }
    }
}

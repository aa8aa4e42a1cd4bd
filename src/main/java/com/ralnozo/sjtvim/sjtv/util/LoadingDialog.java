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
        loadingView = new ZLoadingDialog(activity);
        loadingView.setLoadingBuilder(Z_TYPE.SINGLE_CIRCLE)
                .a(Color.parseColor("#ff8854"))
                .b(Color.parseColor("#00FFFFFF"))
                .b();
    }

    public void hideLoading() {
        if (null != loadingView) {
            loadingView.d();
        }
    }
}

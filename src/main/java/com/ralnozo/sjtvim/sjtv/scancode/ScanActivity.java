/*
 * Scans nothing itself: onCreate fires an implicit scan intent at once, and the screen exists only
 * to receive the reply. onActivityResult posts any non-empty scanned text to EventBus. It then
 * finishes, so the screen closes whether the scan succeeded, was cancelled or returned nothing.
 */
package com.ralnozo.sjtvim.sjtv.scancode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.bean.scanbean;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫描二维码：交给手机上的扫码应用扫描，扫到的内容作为 scanbean 的 url 通过 EventBus 发给打开本页的页面，然后关闭。
 * extra "code" 是 H5 调用扫码时传来的内容。
 */
public class ScanActivity extends BaseActivity {
    private static final String TAG = ScanActivity.class.getSimpleName();
    /**
     * Request code matched in onActivityResult to recognise the scan reply.
     */
    private static final int REQUEST_SCAN = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "扫码:" + getIntent().getStringExtra("code"));

        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            // Throws when no installed app handles the scan action; the screen then shows a toast
            // and closes instead of staying empty.
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "未找到扫码应用", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("SCAN_RESULT");
            if (!TextUtils.isEmpty(result)) {
                scanbean bean = new scanbean();
                bean.setUrl(result);
                EventBus.getDefault().post(bean);
            }
        }
        // Runs for every result, including cancel and other request codes.
        finish();
    }
}

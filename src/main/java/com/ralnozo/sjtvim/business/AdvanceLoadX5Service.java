/*
 * Background service that warms up the Tencent X5 web engine when it is created. It enables the
 * speedy class loader and downloads over mobile data, then starts initialization with
 * preInitCallback. If view init reports a non-X5 engine, the callback resets the SDK, restarts the
 * download and sets AppState.x5Redownloading. When a later install reports 200 with that flag set,
 * preInit runs again and the flag is cleared. A download finishing with any code other than 100
 * also resets the SDK and restarts the download.
 */
package com.ralnozo.sjtvim.business;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;

import java.util.HashMap;

public class AdvanceLoadX5Service extends Service {
    /**
     * Returns null, so clients cannot bind to this service.
     */
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();
        initX5();
    }

    private void initX5() {//预加载x5内核
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        QbSdk.initTbsSettings(map);

        // Lets the core download run on mobile data, not only on Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                //tbs内核下载完成回调
                Log.e("-----", "onDownloadFinish -->下载X5内核完成：" + i);
                if (i != 100) {
                    QbSdk.reset(getApplicationContext());
                    TbsDownloader.startDownload(getApplicationContext());
                }
            }

            @Override
            public void onInstallFinish(int i) {
                //tbs内核安装完成回调
                Log.e("-----", "onInstallFinish -->安装X5内核进度：" + i);
                // The flag limits this re-initialization to installs that follow a reset made by
                // preInitCallback.
                if (AppState.x5Redownloading && i == 200) {
                    Log.e("-----", " isOpenX5 " + AppState.x5Redownloading);
                    Log.e("-----", " IsInitX5 " + QbSdk.getIsInitX5Environment());
                    QbSdk.preInit(IMApplication.getInstance(), preInitCallback);//X5内核初始化
                    AppState.x5Redownloading = false;
                }
            }

            @Override
            public void onDownloadProgress(int i) {
                //下载进度监听
                Log.e("-----", "onDownloadProgress -->下载X5内核进度：" + i);
            }
        });

        // x5内核初始化 预加载内核接口
        QbSdk.initX5Environment(IMApplication.getInstance(), preInitCallback);
    }

    //预加载X5内核
    QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback(){
        // preInitCallback is a field so that initX5 and the install listener pass the same
        // instance. Its fallback path sets the flag that onInstallFinish checks.
        @Override public void onViewInitFinished(boolean isX5) {
            Log.e("-----", " onViewInitFinished is " + isX5);
            Log.e("-----", " isTbsCoreInited is " + QbSdk.isTbsCoreInited());
            //x5内核初始化失败时重置并重新下载
            if (!isX5) {
                QbSdk.reset(getApplicationContext());
                TbsDownloader.startDownload(getApplicationContext());
                AppState.x5Redownloading = true;
            }
        }

        @Override public void onCoreInitFinished() {
            Log.e("-----", "onCoreInitFinished");
        }
    };
}

/*
 * Checks the server for a newer app build, offers it in a dialog, downloads the package with a
 * progress dialog, and starts the system installer only when the package's signing certificates
 * match the installed app's. Worker threads fetch user/appEdition through ApiClient.postApi, store
 * the remote version fields in instance fields, and pass UI work to messageHandler by code: 1
 * up-to-date alert, 2 update dialog, 3 show progress, 4 progress bytes, 5 dismiss, 6 mark
 * complete. The context lives in a static field and is cast to Activity for UI posts, so the
 * updater has to be built with an Activity. Each check also stores the server's isVideoClose flag
 * in the sp_live preferences.
 */
package com.ralnozo.sjtvim.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralnozo.sjtvim.util.FileUtils;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sjtvim.sjtv.bean.AppEditionBean;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.GeneralInformationBean;
import com.ralnozo.sjtvim.sjtv.util.CacheHelper;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.util.UpdateProgressDialog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class AppUpdater implements EasyPermissions.PermissionCallbacks {

    /**
     * Static, so the context from the most recently constructed AppUpdater is the one every
     * instance uses for dialogs, preferences and package lookups.
     */
    static Context appContext;

    public AppUpdater(Context context) {
        appContext = context;
    }

    /**
     * Filled by loadLocalVersion; if localVersionCode is still 0, the package lookup failed and
     * both version checks return without a request.
     */
    String localVersionName = "";
    int localVersionCode = 0;
    /**
     * The remote fields are written by the check thread before message 2 is sent, then read by
     * showUpdateDialog on the handler thread and by the download thread.
     */
    int remoteVersionNum = 0;
    String remoteVersionCode = "";
    String remoteRemark = "";
    String apkUrl = "";
    /**
     * When this is 1, the cancel button also closes every activity through
     * BaseActivity.clearAllActivitys instead of only dismissing the dialog.
     */
    int forceUpdate;


    /**
     * Content length from the HTTP response; -1 when the server does not send one, in which case
     * the percentage stays 0 and fileSizeText stays empty.
     */
    private int totalSize;


    private String fileSizeText = "";

    /**
     * Static so dismissProgress can be called without an instance; showProgress replaces it with a
     * new dialog on every download.
     */
    private static UpdateProgressDialog progressDialog;
    /**
     * Time of the last progress redraw, used to throttle redraws to at most one per second.
     */
    private long lastProgressTime = 0;

    /**
     * Bound to the looper of the thread that constructs AppUpdater, so every dialog is shown
     * there; any exception in a branch is printed and swallowed so one bad message cannot take
     * down the looper.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            try {
                switch (message.what) {
                    case 1: {
                        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                        builder.setMessage("已经是最新版本:" + localVersionName);
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                    break;
                    case 2: {
                        showUpdateDialog();
                    }
                    break;
                    case 3: {
                        showProgress();
                    }
                    break;
                    case 4: {
                        updateProgress(message.arg1);
                    }
                    break;
                    case 5: {
                        dismissProgress();
                    }
                    break;
                    case 6: {
                        if (progressDialog != null) {
                            // After a finished download the bar is forced to 100 with the total on
                            // both sides, because the one-second throttle in updateProgress may
                            // have skipped the last chunks.
                            String title = fileSizeText + "/" + fileSizeText;
                            progressDialog.updateProgress(100, title);
                        }
                    }
                    break;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public static void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Silent check: shows the update dialog only when the server version is higher and never shows
     * the up-to-date alert; it also saves article links from the same reply.
     */
    public void checkUpdate() {
        loadLocalVersion();
        if (localVersionCode == 0) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The version id is encrypted with DesCipher; the reply is parsed first as
                    // Base_S_Bean to read the code, then as AppEditionBean only when the code is
                    // 10000.
                    nameValuePairs.add(new NameValuePair("versionId", DesCipher.encrypt("1")));

                    String responseResult = ApiClient.postApi("user/appEdition", nameValuePairs);

                    if (!TextUtils.isEmpty(responseResult)) {
                        Base_S_Bean base_s_bean = GsonUtil.fromJson(responseResult, Base_S_Bean.class);
                        if (10000 == base_s_bean.getCode()) {
                            AppEditionBean appEditionBean = GsonUtil.fromJson(responseResult, AppEditionBean.class);
                            remoteVersionNum = appEditionBean.getData().getVersionNum();
                            remoteVersionCode = appEditionBean.getData().getVersionCode();
                            remoteRemark = appEditionBean.getData().getRemark();
                            apkUrl = appEditionBean.getData().getAdUrl();
                            // Compares the server's numeric versionNum with the installed
                            // versionCode, while remoteVersionCode is only the display text for
                            // the dialog; for example, installed 12 and server 13 sends message 2,
                            // and server 12 sends nothing.
                            if (remoteVersionNum > localVersionCode) {
                                messageHandler.sendEmptyMessage(2);
                            }
                            // getIsQz is stored as forceUpdate, which only the cancel button of
                            // the update dialog reads.
                            forceUpdate = appEditionBean.getData().getIsQz();
                            int isVideoCloseNoIos = appEditionBean.getData().getIsVideoCloseNoIos();
                            PrefsStore prefsStore = new PrefsStore(appContext, "sp_live");
                            prefsStore.putInt("isVideoClose", isVideoCloseNoIos);
                            // ArticleDetails is wrapped back into an object as data so
                            // GeneralInformationBean can parse it; getJSONArray throws when the
                            // field is missing, and the outer catch absorbs that after the version
                            // handling has already run.
                            JSONArray object = new JSONObject(responseResult).getJSONObject("data").getJSONArray("ArticleDetails");

                            if (object.length() > 0) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("data", object);
                                final GeneralInformationBean info = GsonUtil.fromJson(jsonObject.toString(), GeneralInformationBean.class);
                                ((Activity) appContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (info != null && info.getData() != null && info.getData().size() > 0) {
                                            PrefsUtil.saveAppPref(appContext, "about_us", info.getData().get(0).getLinkUrl());
                                            if (1 < info.getData().size()) {
                                                PrefsUtil.saveAppPref(appContext, "user_protocol", info.getData().get(1).getLinkUrl());
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Manual check: same request as checkUpdate, but it also sends message 1 for the up-to-date
     * alert when the server version is not higher, and it leaves the article links alone.
     */
    public void checkLatestVersion() {
        loadLocalVersion();
        if (localVersionCode == 0) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs.add(new NameValuePair("versionId", DesCipher.encrypt("1")));

                    String responseResult = ApiClient.postApi("user/appEdition", nameValuePairs);

                    if (!TextUtils.isEmpty(responseResult)) {
                        Base_S_Bean base_s_bean = GsonUtil.fromJson(responseResult, Base_S_Bean.class);
                        if (10000 == base_s_bean.getCode()) {
                            AppEditionBean appEditionBean = GsonUtil.fromJson(responseResult, AppEditionBean.class);
                            remoteVersionNum = appEditionBean.getData().getVersionNum();
                            remoteVersionCode = appEditionBean.getData().getVersionCode();
                            remoteRemark = appEditionBean.getData().getRemark();
                            apkUrl = appEditionBean.getData().getAdUrl();
                            if (remoteVersionNum > localVersionCode) {
                                messageHandler.sendEmptyMessage(2);
                            } else {
                                messageHandler.sendEmptyMessage(1);
                            }

                            forceUpdate = appEditionBean.getData().getIsQz();
                            int isVideoCloseNoIos = appEditionBean.getData().getIsVideoCloseNoIos();
                            PrefsStore prefsStore = new PrefsStore(appContext, "sp_live");
                            prefsStore.putInt("isVideoClose", isVideoCloseNoIos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Uses the same endpoint only to replace DesCipher.defaultKey with the server's secret key and
     * to store isVideoClose; the request itself is encrypted with whatever key was in effect
     * before the call.
     */
    public void fetchSecretKey() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                try {
                    nameValuePairs.add(new NameValuePair("versionId", DesCipher.encrypt("1")));

                    String responseResult = ApiClient.postApi("user/appEdition", nameValuePairs);

                    if (!TextUtils.isEmpty(responseResult)) {
                        Base_S_Bean base_s_bean = GsonUtil.fromJson(responseResult, Base_S_Bean.class);
                        if (10000 == base_s_bean.getCode()) {
                            AppEditionBean appEditionBean = GsonUtil.fromJson(responseResult, AppEditionBean.class);
                            DesCipher.defaultKey = appEditionBean.getData().getSecretKey();
                            int isVideoCloseNoIos = appEditionBean.getData().getIsVideoCloseNoIos();
                            PrefsStore prefsStore = new PrefsStore(appContext, "sp_live");
                            prefsStore.putInt("isVideoClose", isVideoCloseNoIos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads version name and code from the package manager; on failure the fields keep their
     * previous values, initially empty and 0.
     */
    public void loadLocalVersion() {
        try {
            PackageInfo pi = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            localVersionName = pi.versionName;
            localVersionCode = pi.versionCode;
        } catch (Exception e) {
        }
    }

    /**
     * progress is the cumulative byte count from message 4; for example, 512000 of a totalSize of
     * 2048000 gives 512000*100/2048000 = 25 percent, and the long multiplication keeps
     * progress*100 from overflowing int for files above about 21 MB.
     */
    private void updateProgress(int progress) {
        try {
            if (progressDialog != null) {
                long currTime = System.currentTimeMillis();
                if (currTime - lastProgressTime > 1000) {
                    String progressText = FileUtils.formatSize(progress) + "/" + fileSizeText;
                    int percent = totalSize > 0 ? (int) (progress * 100L / totalSize) : 0;
                    progressDialog.updateProgress(percent, progressText);
                    lastProgressTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            // Each download gets a fresh dialog that cannot be cancelled or closed by tapping
            // outside it, so it stays up until message 5 or a later dismiss.
            progressDialog = new UpdateProgressDialog(appContext);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.updateProgress(0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built from remoteRemark and remoteVersionCode as they stand when message 2 is handled.
     */
    private void showUpdateDialog() {

        final UpdateDialog dialog = new UpdateDialog(appContext, remoteRemark, remoteVersionCode, "取消", "确认");

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forceUpdate == 1) {
                    BaseActivity.clearAllActivitys();
                }
                dialog.dismiss();
            }
        });

        dialog.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache and the sp_guide preferences are cleared before the download starts,
                // so they are gone even if the download later fails.
                try {
                    CacheHelper.clearCache(appContext);
                    PrefsStore prefsStore = new PrefsStore(appContext, "sp_guide");
                    prefsStore.clear();
                    // keep the dialog open while downloading by marking it as not showing
                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                    field.setAccessible(true);
                    field.set(dialog, false);
                    // Download and install run off the UI thread and reach the UI only through
                    // messageHandler; installation is attempted only when the returned file
                    // exists, which downloadFile leaves in place only after a completed transfer.
                    new Thread(new Runnable() {
                        @Override
                        @SuppressLint("NewApi")
                        public void run() {
                            try {
                                Log.e("---VersionCode_Dialog--", apkUrl);
                                messageHandler.sendEmptyMessage(3);
                                File file = downloadFile(apkUrl);
                                if (file.exists()) {
                                    installApk(file);
                                    // Message 6 follows installApk whatever it decided, filling
                                    // the bar to 100.
                                    messageHandler.sendEmptyMessage(6);
                                }
                            } catch (Exception e) {
                                Log.e("---VersionCode_Dialog--", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    String err = ex.getMessage();
                }

            }
        });

        dialog.show();
    }

    /**
     * Streams downUrl, passed through HttpHelper.serverUrl, into one fixed file under
     * /sdcard/update, overwriting any earlier package, and posts the cumulative byte count after
     * every read of up to 256 bytes. done becomes true only when the body is read to its end with
     * a status below 400; every other outcome deletes the file, so callers can treat an existing
     * returned file as success.
     */
    @SuppressLint("NewApi")
    protected File downloadFile(String downUrl) {

        File dirPath = new File("/sdcard/update");
        if (!dirPath.exists()) {
            dirPath.mkdir();
        }

        File file = new File("/sdcard/update/SJTV_IMupdata.apk");

        boolean done = false;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            Log.e("---downLoadFile--", file.getPath());

            URL url = new URL(HttpHelper.serverUrl(downUrl));
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            FileOutputStream out = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                inputStream = conn.getInputStream();
                out = new FileOutputStream(file);
                byte[] buf = new byte[256];
                conn.connect();
                // A status of 400 or more shows a toast through the handler and leaves done false,
                // so the empty file is deleted after the try.
                if (conn.getResponseCode() >= 400) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, "连接超时", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // A missing length (-1) leaves fileSizeText empty and the percentage at 0.
                    totalSize = conn.getContentLength();
                    fileSizeText = totalSize > 0 ? FileUtils.formatSize(totalSize) : "";
                    int length = 0;
                    while (inputStream != null) {
                        int numread = inputStream.read(buf);
                        if (numread <= 0) {
                            break;
                        }
                        out.write(buf, 0, numread);
                        length += numread;
                        Message msg = new Message();
                        msg.what = 4;
                        msg.arg1 = length;
                        messageHandler.sendMessage(msg);
                    }
                    done = true;
                }
                // The same resources are closed again in finally; those repeated closes go through
                // closeQuietly, which swallows any exception.
                conn.disconnect();
                out.close();
                inputStream.close();
            } catch (Exception e) {
                // Any failure during the transfer dismisses the progress dialog with message 5 and
                // marks the file for deletion.
                done = false;
                messageHandler.sendEmptyMessage(5);
                e.printStackTrace();
            } finally {
                closeQuietly(out);
                closeQuietly(inputStream);
                if (conn != null) {
                    conn.disconnect();
                }
            }

        } catch (Exception e) {
            messageHandler.sendEmptyMessage(5);
            e.printStackTrace();
        }
        if (!done) {
            file.delete();
        }
        return file;
    }

    /**
     * Closes c when it is non-null and swallows any exception, for use in finally blocks.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A package whose signatures do not match the installed app is deleted and never offered to
     * the installer; otherwise the view intent is started on the UI thread, which requires
     * appContext to be an Activity.
     */
    private void installApk(final File apk) {
        if (apk.exists() && !isSignedAsInstalledApp(apk)) {
            Log.e("----downLoadApp---", "downLoadApp: 安装包签名校验失败");
            apk.delete();
        } else if (apk.exists()) {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    setApkIntentData(intent, "application/vnd.android.package-archive", apk, true);
                    appContext.startActivity(intent);
                }
            });
        } else {
            Log.e("----downLoadApp---", "downLoadApp: 文件不存在");
        }
    }

    /**
     * Accepts the package only if it declares this app's package name and its set of signing
     * certificates equals the installed app's, ignoring order; missing information or any
     * exception counts as a mismatch.
     */
    private boolean isSignedAsInstalledApp(File apk) {
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !appContext.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Runs the download on the calling thread and does not install the result.
        downloadFile(apkUrl);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(appContext, "权限拒绝", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * From Android N on, a content URI from getApkUri is used with a read grant, plus a write
     * grant when write is true; earlier versions get a plain file URI.
     */
    private void setApkIntentData(Intent intent, String type, File file, Boolean write) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getApkUri(file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (write) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }

    private Uri getApkUri(File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getFileProviderUri(file) : Uri.fromFile(file);
    }

    private Uri getFileProviderUri(File file) {
        // The authority is the package name followed by .fileprovider, which must match a
        // FileProvider declared for this package, and the file must lie under one of its
        // configured paths or getUriForFile throws.
        return FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
    }

}

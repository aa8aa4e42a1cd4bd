package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutBucketRefererRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.ralnozo.sjtvim.business.IMApplication;
import com.ralnozo.sjtvim.sjtv.bean.ReponseGetOssTokenBean;
import com.ralnozo.sjtvim.sjtv.view.ProgressDialog;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OssUploader implements DialogInterface.OnDismissListener {

    private static final int TASK_START = 0;
    private static final int TASK_RUNNING = TASK_START + 1;
    private static final int TASK_END = TASK_START + 2;
    private static final int TASK_RUNNING_FILE = TASK_START + 3;


    private int totalFiles = 1;

    private int progressStep = 0;

    private int progressBase = 0;

    private ProgressDialog progressView;

    private Activity activity;

    private String tag;

    private OSSAsyncTask<PutObjectResult> uploader;

    public interface OssUploadCallback {
        void ossSuccess(String tag, String fileUrl, String filePath);
    }

    private OssUploadCallback callback;

    public interface OssKeysCallback {
        void ossGetKeys(ReponseGetOssTokenBean bean);
        void ossGetKeysFailure();
    }

    public OssUploader(OssUploadCallback callback, String tag, Activity activity) {
        this.callback = callback;
        this.tag = tag;
        this.activity = activity;
        uploadedUrls = "";
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TASK_START:
                    progressView = new ProgressDialog();
                    progressView.show(activity);
                    progressView.setProgress(0);
                    break;
                case TASK_RUNNING: // 上传文件同时跟新进度条
                    int total = progressBase + progressStep;
                    if (100 <= total) {
                        total = 100;
                    }
                    progressView.setProgress(total);
                    break;
                case TASK_END:
                    if (progressView != null) {
                        progressView.dismiss();
                    }

                    break;
                case TASK_RUNNING_FILE: // 每上传完一个文件更新一次进度条
                    progressBase += progressStep;
                    total = progressBase;
                    if (100 <= total) {
                        total = 100;
                    }
                    progressView.setProgress(total);

                    break;
            }
        }
    };


    public void fetchOssKeys(final ArrayList<String> paths, final OssKeysCallback callback) {
        // 初始化上传参数,显示正在上传对话框
        handler.sendEmptyMessage(TASK_START);

        FormBody formBody = new FormBody.Builder().build();
        Request request = new Request.Builder().url(com.ralnozo.sjtvim.business.HttpHelper.serverUrl("https://api.appserver.example/aliyunserver"))
                .post(formBody).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                keysFailure(callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    ReponseGetOssTokenBean token = GsonUtil.fromJson(body, ReponseGetOssTokenBean.class);
                    if(token != null){
                        callback.ossGetKeys(token);
                    }else{
                        keysFailure(callback);
                    }
                } catch (Exception e) {
                    keysFailure(callback);
                }
                totalFiles = paths.size();
            }
        });
    }

    // OkHttp answers on its own thread; the callers show a Toast, so the failure is handed to the UI thread
    private void keysFailure(final OssKeysCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.ossGetKeysFailure();
                handler.sendEmptyMessage(TASK_END);
            }
        });
    }

    // 上传对象
    public void uploadFile(String endPoint, String accessKeyId, String accessKeySecrect, String stsToken,
                           String bucket, final String filePath, final int isLastFile, int fileType) {
        final OSSStsTokenCredentialProvider credentials = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecrect, stsToken);
        OSSLog.enableLog();
        // A set sjtv.server takes the place of the endpoint's host (an IP address: the SDK then puts the
        // endpoint in the Host header, as ipWithHeader).
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setIpWithHeader(endPoint);
        OSS client = new OSSClient(IMApplication.getInstance().getApplicationContext(),
                com.ralnozo.sjtvim.business.HttpHelper.serverUrl("https://" + endPoint), credentials, configuration);

        PutBucketRefererRequest conf = new PutBucketRefererRequest();

        ArrayList<String> dos = new ArrayList<>();
        dos.add("https://web.appserver.example");
        conf.setReferers(dos);
        try {
            client.putBucketReferer(conf);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        // 构造上传请求
        PutObjectRequest put;
        if (fileType == 0) {
            put = new PutObjectRequest(bucket, "file/img/" + System.currentTimeMillis() + ".png", filePath);
        } else {
            put = new PutObjectRequest(bucket, "file/file/" + System.currentTimeMillis() + ".mp4",
                    filePath);
        }

        ObjectMetadata metadata = new ObjectMetadata();
        metadata.setContentType("application/octet-stream"); // 设置内容类型
        put.setMetadata(metadata);

        put.setCRC64(OSSRequest.CRC64Config.YES);

        boolean usePointResume = false;
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int progress = Integer.valueOf(CommonUtils.formatNumber(1.0 * currentSize / totalSize * 100));
                        progressStep = progress / totalFiles;
                        if (100 == progress && 1 == isLastFile) {
                            // 最后一个文件上传完时不更新进度
                        } else if (100 == progress) { // TASK_RUNNING_FILE
                            handler.sendEmptyMessage(TASK_RUNNING_FILE);
                        } else {  // TASK_RUNNING
                            handler.sendEmptyMessage(TASK_RUNNING);
                        }
                    }
                });
            }
        });

        uploader = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, final PutObjectResult result) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = "https://oss-bucket.appserver.example/" + request.getObjectKey();
                        uploadedUrls = url + "," + uploadedUrls;
                        callback.ossSuccess(tag, uploadedUrls, filePath);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.d("dd", "### ErrorCode=" + serviceException.getErrorCode());
                            Log.d("dd", "### RequestId=" + serviceException.getRequestId());
                            Log.d("dd", "### HostId=" + serviceException.getHostId());
                            Log.d("dd", "### RawMessage=" + serviceException.getRawMessage());
                        }
                        Toast.makeText(activity, "上传失败,请重新选择图片上传", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessage(TASK_END);
                    }
                });
            }
        });
    }

    private static String uploadedUrls = "";

    // 取消上传
    public void cancelUpload() {
        handler.sendEmptyMessage(TASK_END);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}

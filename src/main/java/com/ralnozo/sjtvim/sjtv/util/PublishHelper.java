/*
 * Static helpers that download a skin image to local storage, publish a post with optional images,
 * and report a record to the server. Both submit methods follow one flow. With no images, they
 * post DesCipher-encrypted form fields at once. With images, OssUploader first fetches temporary
 * keys; ossGetKeys uploads images[0], and each ossSuccess uploads the next one until uploadIndex
 * reaches the list size, then posts the form with the last reported URL string as imgs. The static
 * fields carry this state between callbacks and hold one submission at a time.
 */
package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.ReponseGetOssTokenBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.callback.TextCallback;
import com.ralnozo.sjtvim.sjtv.help.ShareSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PublishHelper {

    /**
     * Shared by calls and callbacks: set by each submit method that has images, and reused by
     * ossSuccess for later uploads and by the form callbacks for cancelUpload.
     */
    private static OssUploader ossUploader;
    /**
     * Temporary keys from fetchOssKeys; every upload after the first reads them from here, so this
     * must be set before the first ossSuccess.
     */
    private static ReponseGetOssTokenBean tokenBean;
    /**
     * Position in the images list of the upload in progress; reset to 0 by both submit methods and
     * advanced once per ossSuccess.
     */
    private static int uploadIndex;
    /**
     * Created by submitTypedImagePost and only shown and hidden in its no-image branch.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Downloads an image and writes it as PNG to storagePath/skin/name, then passes that path to
     * textCallback; a file already present under that name is reused without being rewritten.
     */
    public static void saveSkinImage(Context context, String url, String name, TextCallback textCallback) {
        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .get()//默认就是GET请求，可以不写
                .url(com.ralnozo.sjtvim.business.HttpHelper.serverUrl(url))
                .build();
        Call call = okHttpClient.newCall(request);
        // The request runs asynchronously, so saveSkinImage returns at once and the callbacks
        // below run on an OkHttp background thread.
        call.enqueue(new Callback() {
            // textCallback is only invoked from onResponse, so a caller gets no call at all when
            // the request fails.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得Bitmap
                Bitmap bitmap;
                try {
                    // The body is decoded before the finally block closes the response;
                    // decodeStream returns null when the body is not an image, and that is checked
                    // only after the cache lookup below.
                    bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                } finally {
                    response.close();
                }
                //创建文件夹
                File filePath=new File(AppState.storagePath+"skin/");
                // mkdirs creates any missing parent folders together with skin; its result is not
                // checked, so a failure surfaces later as an IOException from createNewFile.
                if(!filePath.exists()){
                    filePath.mkdirs();
                }
                //创建文件
                File f=new File(AppState.storagePath+"skin/"+name);
                // Rejects names that resolve outside the skin folder: for name "../a.png" the
                // canonical path loses the skin segment, the prefix test fails, and the method
                // returns without calling textCallback.
                if (!f.getCanonicalPath().startsWith(filePath.getCanonicalPath() + File.separator)) {
                    return;
                }
                // A file already on disk wins over the download, even when this response could not
                // be decoded.
                if (f.exists()) {
                    textCallback.onText(AppState.storagePath+"skin/"+name);
                    return;
                }
                // Undecodable body: no file is written and textCallback is not called.
                if (bitmap == null) {
                    return;
                }
                f.createNewFile();
                FileOutputStream fOut=new FileOutputStream(f);
                try {
                    // PNG is lossless, so compress ignores the quality value 100.
                    bitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
                    fOut.flush();
                } finally {
                    fOut.close();
                }
                // Reports the same path string built above, still on the OkHttp thread, so a
                // caller that touches views must switch threads itself.
                textCallback.onText(AppState.storagePath+"skin/"+name);
            }
        });
    }

    public static void submitTypedImagePost(Activity activity, String url, String channelId, String categoryId, String userName, String description, String location, String address, ArrayList<String> images, String phone, String bType, String areaId) {
        loadingDialog = new LoadingDialog(activity);

        // Must be reset before the first upload, because ossGetKeys uses images.get(uploadIndex)
        // for the first file and the counter is shared with earlier submissions.
        uploadIndex = 0;
        if (images.size() > 0) {
            // Called once per finished upload, and uploadIndex counts those calls: with 3 images,
            // the third call sees uploadIndex 3 and posts the form instead of uploading again.
            OssUploader.OssUploadCallback ossUploadCallback = new OssUploader.OssUploadCallback() {
                @Override
                public void ossSuccess(String tag, String uploadedUrls, String filePath) {
                    // Each success starts a new thread, which either starts the next upload or
                    // builds the form, so that work does not run on the uploader's callback
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("dd", "### imgs === " + uploadedUrls);
                            uploadIndex++;
                            if (uploadIndex < images.size()) {
                                // Later uploads reuse tokenBean from ossGetKeys. The first flag is
                                // 1 only for a 2-image list (size - 1 == 1) and 0 otherwise, so
                                // with 3 images both later uploads pass 0.
                                ossUploader.uploadFile(
                                        "oss-cn-beijing.aliyuncs.com",
                                        tokenBean.getTokenmodel().getAccessKeyId(),
                                        tokenBean.getTokenmodel().getAccessKeySecret(),
                                        tokenBean.getTokenmodel().getSecurity(),
                                        "example-bucket",
                                        images.get(uploadIndex), 1 == (images.size() - 1) ? 1 : 0, 0);
                            } else {
                                // Reached after the last image. The fields match the no-image
                                // branch except userName, which here comes from the logged-in
                                // nickname instead of the userName argument.
                                List<NameValuePair> postParams = new ArrayList<>();
                                try {
                                    postParams.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                                    postParams.add(new NameValuePair("location", DesCipher.encrypt(location)));
                                    postParams.add(new NameValuePair("videoorimg", DesCipher.encrypt("1")));
                                    postParams.add(new NameValuePair("contents", DesCipher.encrypt(description)));
                                    postParams.add(new NameValuePair("channelId", DesCipher.encrypt(channelId)));
                                    postParams.add(new NameValuePair("userName", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                                    postParams.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));
                                    postParams.add(new NameValuePair("address", DesCipher.encrypt(address)));
                                    postParams.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
                                    if (bType.equals("2")) {
                                        postParams.add(new NameValuePair("bType", DesCipher.encrypt(bType)));
                                        postParams.add(new NameValuePair("areaId", DesCipher.encrypt(areaId)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // imgs carries the uploadedUrls of the final ossSuccess as given,
                                // without encryption, and is added even when the try block failed.
                                postParams.add(new NameValuePair("imgs", uploadedUrls));
                                // The form post is started from the activity's main thread, not
                                // from the worker thread above.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpHelper.postForm(activity, "https://api.example/" + url, postParams, new HttpCallback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                // On failure no message is shown; only the uploader
                                                // is cancelled.
                                                ossUploader.cancelUpload();
                                            }

                                            @Override
                                            public void onResponse(Call call, String json, int httpCode) {
                                                Base_S_Bean base_s_bean = GsonUtil.fromJson(json, Base_S_Bean.class);
                                                // 10000 is the success code: the message is shown,
                                                // this activity closes, and ShareSelectorActivity is
                                                // finished through BaseActivity. Any other code only
                                                // shows the message.
                                                if (10000 == base_s_bean.getCode()) {
                                                    Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                                    activity.finish();
                                                    BaseActivity.finishTheActivity(ShareSelectorActivity.class);
                                                } else {
                                                    Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                                }
                                                // The uploader is cancelled after every response,
                                                // whatever the code.
                                                ossUploader.cancelUpload();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }).start();
                }
            };

            // A new uploader replaces any earlier one in the static field, with "ADD" passed as
            // its tag.
            ossUploader = new OssUploader(ossUploadCallback, "ADD", activity);
            // Uploads start only after the keys arrive, so this callback begins the chain that
            // ossSuccess continues.
            ossUploader.fetchOssKeys(images, new OssUploader.OssKeysCallback() {
                @Override
                public void ossGetKeys(ReponseGetOssTokenBean tokenBean_) {
                    // Stored statically because the later uploads in ossSuccess need the same
                    // keys.
                    tokenBean = tokenBean_;
                    // The first upload is images[0], since uploadIndex was just reset; both
                    // trailing flags are 0 for it.
                    ossUploader.uploadFile(
                            "oss-cn-beijing.aliyuncs.com",
                            tokenBean.getTokenmodel().getAccessKeyId(),
                            tokenBean.getTokenmodel().getAccessKeySecret(),
                            tokenBean.getTokenmodel().getSecurity(),
                            "example-bucket",
                            images.get(uploadIndex), 0, 0);
                }

                @Override
                public void ossGetKeysFailure() {
                    // When the keys cannot be fetched, nothing is uploaded or posted; only this
                    // toast is shown.
                    Toast.makeText(activity, "上传出现错误", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Only this branch shows the loading dialog, and the callbacks below hide it on both
            // outcomes.
            loadingDialog.showLoading();
            List<NameValuePair> postParams = new ArrayList<>();
            try {
                postParams.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                postParams.add(new NameValuePair("location", DesCipher.encrypt(location)));
                postParams.add(new NameValuePair("videoorimg", DesCipher.encrypt("1")));
                postParams.add(new NameValuePair("contents", DesCipher.encrypt(description)));
                postParams.add(new NameValuePair("channelId", DesCipher.encrypt(channelId)));
                // This branch sends the userName argument, unlike the image branch.
                postParams.add(new NameValuePair("userName", DesCipher.encrypt(userName)));
                postParams.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));
                postParams.add(new NameValuePair("address", DesCipher.encrypt(address)));
                postParams.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
                if (bType.equals("2")) {
                    postParams.add(new NameValuePair("bType", DesCipher.encrypt(bType)));
                    postParams.add(new NameValuePair("areaId", DesCipher.encrypt(areaId)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpHelper.postForm(activity, "https://api.example/" + url, postParams, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // ossUploader is null until some submission with images has run; after that it
                    // refers to that earlier uploader.
                    if (ossUploader != null) {
                        ossUploader.cancelUpload();
                    }
                    loadingDialog.hideLoading();
                }

                @Override
                public void onResponse(Call call, String json, int httpCode) {
                    Base_S_Bean base_s_bean = GsonUtil.fromJson(json, Base_S_Bean.class);
                    if (10000 == base_s_bean.getCode()) {
                        Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                        activity.finish();
                        BaseActivity.finishTheActivity(ShareSelectorActivity.class);
                    } else {
                        Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    if (ossUploader != null) {
                        ossUploader.cancelUpload();
                    }
                    loadingDialog.hideLoading();
                }
            });
        }
    }


    /**
     * Same flow as submitTypedImagePost, but it sends videoorimg "2", has no bType or areaId
     * fields and shows no loading dialog.
     */
    public static void submitImagePost(Activity activity, String url, String channelId, String categoryId, String userName, String description, String location, String address, ArrayList<String> images, String phone) {
        uploadIndex = 0;
        if (images.size() > 0) {
            OssUploader.OssUploadCallback ossUploadCallback = new OssUploader.OssUploadCallback() {
                @Override
                public void ossSuccess(String tag, String uploadedUrls, String filePath) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("dd", "### imgs === " + uploadedUrls);
                            uploadIndex++;
                            // Every upload after the first passes flags 1 and 1, whatever the list
                            // size.
                            if (uploadIndex < images.size()) {
                                ossUploader.uploadFile(
                                        "oss-cn-beijing.aliyuncs.com",
                                        tokenBean.getTokenmodel().getAccessKeyId(),
                                        tokenBean.getTokenmodel().getAccessKeySecret(),
                                        tokenBean.getTokenmodel().getSecurity(),
                                        "example-bucket",
                                        images.get(uploadIndex), 1, 1);
                            } else {
                                List<NameValuePair> postParams = new ArrayList<>();
                                try {
                                    postParams.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                                    postParams.add(new NameValuePair("location", DesCipher.encrypt(location)));
                                    postParams.add(new NameValuePair("videoorimg", DesCipher.encrypt("2")));
                                    postParams.add(new NameValuePair("contents", DesCipher.encrypt(description)));
                                    postParams.add(new NameValuePair("channelId", DesCipher.encrypt(channelId)));
                                    // As in the typed variant, the image branch sends the login
                                    // nickname rather than the userName argument.
                                    postParams.add(new NameValuePair("userName", DesCipher.encrypt(AppState.loginInfo.getData().getNickname())));
                                    postParams.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));
                                    postParams.add(new NameValuePair("address", DesCipher.encrypt(address)));
                                    postParams.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                postParams.add(new NameValuePair("imgs", uploadedUrls));
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        HttpHelper.postForm(activity, "https://api.example/" + url, postParams, new HttpCallback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                ossUploader.cancelUpload();
                                            }

                                            @Override
                                            public void onResponse(Call call, String json, int httpCode) {
                                                Base_S_Bean base_s_bean = GsonUtil.fromJson(json, Base_S_Bean.class);
                                                if (10000 == base_s_bean.getCode()) {
                                                    Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                                    activity.finish();
                                                    BaseActivity.finishTheActivity(ShareSelectorActivity.class);
                                                } else {
                                                    Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                                                }
                                                ossUploader.cancelUpload();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }).start();
                }
            };

            ossUploader = new OssUploader(ossUploadCallback, "ADD", activity);
            ossUploader.fetchOssKeys(images, new OssUploader.OssKeysCallback() {
                @Override
                public void ossGetKeys(ReponseGetOssTokenBean tokenBean_) {
                    tokenBean = tokenBean_;
                    // The first upload passes 0 and 1, while later ones pass 1 and 1.
                    ossUploader.uploadFile(
                            "oss-cn-beijing.aliyuncs.com",
                            tokenBean.getTokenmodel().getAccessKeyId(),
                            tokenBean.getTokenmodel().getAccessKeySecret(),
                            tokenBean.getTokenmodel().getSecurity(),
                            "example-bucket",
                            images.get(uploadIndex), 0, 1);
                }

                @Override
                public void ossGetKeysFailure() {
                    Toast.makeText(activity, "上传出现错误", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no images, the form is posted at once and has no imgs field.
            List<NameValuePair> postParams = new ArrayList<>();
            try {
                postParams.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                postParams.add(new NameValuePair("location", DesCipher.encrypt(location)));
                postParams.add(new NameValuePair("videoorimg", DesCipher.encrypt("2")));
                postParams.add(new NameValuePair("contents", DesCipher.encrypt(description)));
                postParams.add(new NameValuePair("channelId", DesCipher.encrypt(channelId)));
                postParams.add(new NameValuePair("userName", DesCipher.encrypt(userName)));
                postParams.add(new NameValuePair("categoryId", DesCipher.encrypt(categoryId)));
                postParams.add(new NameValuePair("address", DesCipher.encrypt(address)));
                postParams.add(new NameValuePair("phone", DesCipher.encrypt(phone)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpHelper.postForm(activity, "https://api.example/" + url, postParams, new HttpCallback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // ossUploader is null until some submission with images has created one.
                    if (ossUploader != null) {
                        ossUploader.cancelUpload();
                    }
                }

                @Override
                public void onResponse(Call call, String json, int httpCode) {
                    Base_S_Bean base_s_bean = GsonUtil.fromJson(json, Base_S_Bean.class);
                    if (10000 == base_s_bean.getCode()) {
                        Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                        activity.finish();
                        BaseActivity.finishTheActivity(ShareSelectorActivity.class);
                    } else {
                        Toast.makeText(activity, base_s_bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    if (ossUploader != null) {
                        ossUploader.cancelUpload();
                    }
                }
            });
        }
    }

    /**
     * 增加记录
     */
    public static void addRecord(final Context context, String infoId, String channelId) throws Exception {
        // Without a login there is no user id or token to send, so nothing is posted and nothing
        // is thrown.
        if (AppState.loginInfo == null) {
            return;
        }
        // Every value goes through DesCipher.encrypt before the request, so an encryption failure
        // throws out of addRecord and no request is made. second is always "0" and isPhone is
        // always "1".
        String infoId2 = DesCipher.encrypt(infoId);
        String second = DesCipher.encrypt("0");
        String channelId2 = DesCipher.encrypt(channelId);
        String userId = DesCipher.encrypt(AppState.loginInfo.getData().getId() + "");
        String token = DesCipher.encrypt(AppState.loginInfo.getData().getToken());
        String isPhone = DesCipher.encrypt("1");
        List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
        requestParams.add(new NameValuePair("userId", userId));
        requestParams.add(new NameValuePair("token", token));
        requestParams.add(new NameValuePair("isPhone", isPhone));
        requestParams.add(new NameValuePair("infoId", infoId2));
        requestParams.add(new NameValuePair("second", second));
        requestParams.add(new NameValuePair("channelId", channelId2));
        // The task is executed with the /Record/Add path and the field list, and setRequestResult
        // receives the response text.
        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    // An empty result is ignored.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Code 10003 drops the stored login: prefs are cleared and loginInfo is
                        // set to null, so later addRecord calls return early.
                        if (jsonObject.getInt("code") == 10003) {
                            // 将用户信息清除
                            PrefsUtil.clearUserPrefs(context);
                            AppState.loginInfo = null;
                        }
                    }
                } catch (Exception e) {
                    // JSON errors, such as a missing code key, are printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }).execute("/Record/Add", requestParams);
    }


}

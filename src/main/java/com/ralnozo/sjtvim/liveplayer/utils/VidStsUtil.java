package com.ralnozo.sjtvim.liveplayer.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.ralnozo.sjtvim.business.HttpHelper;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.sjtv.bean.ReponseGetOssTokenBean;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;

import java.util.ArrayList;

/**
 * Fetches the STS credentials (access key id, secret, security token) that open a video id in the
 * player, from the app server's Aliyun STS endpoint (the one OssUploader takes its upload keys
 * from).
 */
public class VidStsUtil {

    private static final String STS_URL = "https://api.appserver.example/aliyunserver";

    /**
     * Requests the credentials on a worker thread and reports on the main thread.
     */
    public static void getVidSts(final String vid, final OnStsResultListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AliyunVidSts vidSts = getVidSts(vid);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (vidSts.getAcId() != null) {
                            listener.onSuccess(vidSts.getVid(), vidSts.getAcId(), vidSts.getAkSceret(), vidSts.getSecurityToken());
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Requests the credentials on the calling thread. Without an answer the result holds only the
     * video id.
     */
    public static AliyunVidSts getVidSts(String vid) {
        AliyunVidSts vidSts = new AliyunVidSts();
        vidSts.setVid(vid);
        String json = HttpHelper.doPostForm(STS_URL, new ArrayList<NameValuePair>());
        if (!TextUtils.isEmpty(json)) {
            try {
                ReponseGetOssTokenBean bean = GsonUtil.fromJson(json, ReponseGetOssTokenBean.class);
                if (bean != null && bean.getTokenmodel() != null && !TextUtils.isEmpty(bean.getTokenmodel().getAccessKeyId())) {
                    vidSts.setAcId(bean.getTokenmodel().getAccessKeyId());
                    vidSts.setAkSceret(bean.getTokenmodel().getAccessKeySecret());
                    vidSts.setSecurityToken(bean.getTokenmodel().getSecurity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return vidSts;
    }

    public interface OnStsResultListener {
        void onSuccess(String vid, String akId, String akSecret, String token);

        void onFail();
    }
}

package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sjtvim.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ShareHelper {

    private Activity activity;

    private IWXAPI wxApi;

    private Tencent qqShare;

    private WbShareHandler weiboHandler;

    private QQAuthListener qqListener;

    private int mode = 0;

    private int shareFlag = 1;

    public ShareHelper(Activity activity) {
        this.activity = activity;

        initQq();
        initWx();
        initWeibo(activity);
    }

    /***********************************************Qq***************************************************/

    private void initQq() {
        qqShare = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        qqListener = new QQAuthListener(activity);
    }

    public void shareToQq(String title, String content, String url, String imgUrl, int shareMode) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imgUrl);
        params.putString("appName", activity.getString(R.string.app_name));
        params.putInt("cflag", shareMode);
        qqShare.shareToQQ(activity, params, qqListener);
    }

    /*************************************************微信*****************************************************/
    private void initWx() {
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 微信分享网页跳转
     */
    public void shareWebToWx(final String title, final String url, final String content, final Bitmap bitLogo, final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ForwardContact.prepare(activity);
                String imgUrl = "https://admin.appserver.example/skin/logo.png";
                final Bitmap bmp = AppPaths.loadBitmap(imgUrl);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WXWebpageObject webpageObject = new WXWebpageObject();
                        webpageObject.webpageUrl = url;
                        WXMediaMessage message = new WXMediaMessage(webpageObject);
                        message.title = title;
                        message.description = content;
                        if (bmp != null) {
                            message.setThumbImage(bmp);
                        } else {
                            message.setThumbImage(bitLogo);
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "supplier";
                        req.message = message;
                        req.scene = mode;
                        wxApi.sendReq(req);
                    }
                });
            }
        }).start();
    }

    /*********************************************************微博******************************************************/
    private void initWeibo(Activity activity) {
        weiboHandler = new WbShareHandler(activity);
        weiboHandler.registerApp();
    }

    public void shareToWeibo(Context context, String text, String title, String actionUrl) {
        WeiboMultiMessage multiMessage = new WeiboMultiMessage();
        //创建 TextObject 添加文本
        TextObject textObject = new TextObject();
        textObject.text = text;
        textObject.title = title;
        textObject.actionUrl = actionUrl;

        multiMessage.textObject = textObject;
        weiboHandler.shareMessage(multiMessage, shareFlag == 1);
    }
}

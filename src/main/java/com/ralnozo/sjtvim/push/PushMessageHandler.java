/*
 * Turns a raw push payload into an opened screen. The payload is passed through DesCipher.encrypt
 * and posted to the server. When the reply has code 10000, the "type" in the reply's nested
 * jsonStr picks one of four openers, and the outer "data" field carries the content. The notice
 * and content openers first close any open instance of the screen they target, and every opener
 * that starts an activity adds FLAG_ACTIVITY_NEW_TASK. The notice, knock-out and live openers
 * report the notice id "nid" as read through markNoticeRead. Failures are caught and printed at
 * each level, so a bad payload opens nothing rather than crashing.
 */
package com.ralnozo.sjtvim.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.sdk.utils.ActivityNavigator;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.bybus.SpecialColumnActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.information.ActivityMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivityForPush;
import com.ralnozo.sjtvim.sjtv.information.InformationVideoMessageActivityForPush;
import com.ralnozo.sjtvim.sjtv.my.MyKnockOutActivity;
import com.ralnozo.sjtvim.sjtv.my.NoticeMeaageActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivityForPush;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息打开
 *
 */
public class PushMessageHandler {

    /***
     * 根据消息跳转到指定页面
     *
     * @param context
     */
    public static void handlePush(Context context, String message) {
        Log.e("----skipview----",String.valueOf(message));
        // A null or empty payload stops here, so no request is sent and the badge is left as it
        // was.
        if(TextUtils.isEmpty(message)){
            return;
        }
        try {
            requestPushContent(context,message);
            // This shares the try with the request, so if encryption or request setup throws, the
            // badge is not reset. It runs as soon as requestPushContent returns, without waiting
            // for the reply.
            ActivityNavigator.setBadgeCount(context,0,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestPushContent(final Context context, String message)throws Exception{
        Log.e("----before----",message);
        // The payload is replaced by its encrypted form, so the "after" log shows the encrypted
        // text that is sent.
        message = DesCipher.encrypt(message);
        Log.e("----after----",message);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The server reads the encrypted payload from the form field "jsonStr".
        params.add(new NameValuePair("jsonStr", message));
        FormRequestTask task = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String jsonText) {
                try {
                    // A null or empty reply is ignored.
                    if (!TextUtils.isEmpty(jsonText)) {
                        JSONObject outerJson = new JSONObject(jsonText);
                        // A missing "code" throws JSONException, which is caught below, so nothing
                        // opens.
                        int code = outerJson.getInt("code");
                        // Only code 10000 goes on; any other code is dropped without notice.
                        if (code == 10000) {
                            // The reply's "jsonStr" is itself a JSON text, so it is parsed a
                            // second time to read "type" and "nid".
                            String msg = outerJson.getString("jsonStr");
                            JSONObject noticeJson = new JSONObject(msg);
                            int type = noticeJson.getInt("type");
                            Log.e("----type----",type + "");
                            // nid defaults to "", which makes markNoticeRead return at once when
                            // the notice has no id.
                            String nid = "";
                            if(noticeJson.has("nid")){
                                nid = noticeJson.getString("nid");
                            }
                            Log.e("----nid----",nid);
                            // Only types 1, 2, 4 and 5 are handled; any other type, for example 3,
                            // opens nothing.
                            switch (type) {
                                case 4:
                                    // 打开淘汰赛
                                    openKnockOut(context, nid);
                                    break;
                                // Types 1, 2 and 5 take their payload from the outer "data" field,
                                // not from the nested notice JSON. Type 4 needs no payload.
                                case 1:
                                    msg = outerJson.getString("data");
                                    Log.e("----news----",msg);
                                    if (!TextUtils.isEmpty(msg)) {
                                        openContent(context, msg, nid);
                                    }
                                    break;
                                case 2:
                                    // 直播
                                    msg = outerJson.getString("data");
                                    Log.e("----live----",msg);
                                    if (!TextUtils.isEmpty(msg)) {
                                        openLive(context, msg,nid);
                                    }
                                    break;
                                case 5:
                                    // 公告
                                    msg = outerJson.getString("data");
                                    Log.e("----notice----",msg);
                                    if (!TextUtils.isEmpty(msg)) {
                                        openNotice(context, msg,nid);
                                    }
                                    break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        task.execute("Advert/pushShow",params);
    }

    /**
     * Opens the notice screen for the "url" in the payload, after reporting the notice as read
     * through the plain endpoint.
     */
    private static void openNotice(final Context context, String msg,final String nid){
        try {
            // Closes any open notice screen first, so only the newly started one remains.
            BaseActivity.finishTheActivity(NoticeMeaageActivity.class);
            JSONObject noticeJson = new JSONObject(msg);
            // A missing "url" throws here, so the notice is neither marked read nor opened.
            String url = noticeJson.getString("url");
            Log.e("----parseNotice----",url);
            // This runs before the screen starts. If it throws (for example in encryption or the
            // login lookup), the catch below skips the startActivity.
            markNoticeRead(nid,false);
            Intent intent = new Intent(context,NoticeMeaageActivity.class);
            intent.putExtra("url",url);
            // The context may be a push receiver's, which starts a screen only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks a target in three steps: isLink, then titleimg, then showStyle. Only isLink == 1 leads
     * anywhere; any other value returns without opening a screen.
     */
    private static void openContent(Context context, String msg, final String nid) {
        try {
            BaseActivity.finishTheActivity(WebViewActivityForPush.class);
            BaseActivity.finishTheActivity(InformationMessageActivityForPush.class);
            BaseActivity.finishTheActivity(InformationVideoMessageActivityForPush.class);
            Log.e("----parseContent----",msg);
            JSONObject contentJson = new JSONObject(msg);
            int isoutlink = contentJson.getInt("isLink");
            if (isoutlink == 1) { //外链
                Intent intent = new Intent();
                // titleimg 0 or 1 opens the web screen with type "1". The final else sends any
                // unlisted titleimg value the same way.
                if (1 == contentJson.getInt("titleimg") || contentJson.getInt("titleimg") == 0) { //webview
                    intent.setClass(context, WebViewActivityForPush.class);
                    intent.putExtra("type",1 + "");
                    intent.putExtra("shareurl",contentJson.getString("shareurl"));
                } else if (2 == contentJson.getInt("titleimg")) {
                    intent.setClass(context, InformationMessageActivityForPush.class);
                    intent.putExtra("shareurl", contentJson.getString("shareurl"));
                } else if (3 == contentJson.getInt("titleimg")) {
                    intent.setClass(context, InformationMessageActivityForPush.class);
                    intent.putExtra("shareurl", contentJson.getString("linkUrl"));
                } else if (4 == contentJson.getInt("titleimg")) {//直播
                    String linkUrl = contentJson.getString("linkUrl");
                    try {
                        JSONObject liveJson = new JSONObject(linkUrl);
                        String userId = liveJson.getString("userid");
                        int liveid = liveJson.getInt("liveid");
                        LiveEntity live = new LiveEntity();
                        live.setId(liveid);
                        live.setUserId(userId);
                        LiveFragment.enterLive(context, live);
                        markNoticeRead(nid,true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returns whether or not the inner live entry succeeded.
                    return;
                }else if (5 == contentJson.getInt("titleimg")){ //首页和分类跳转
                    String cParam = contentJson.getString("cParam");
                    JSONObject cParamJson = new JSONObject(cParam);
                    int index = cParamJson.getInt("index");
                    int cateId = cParamJson.getInt("cateid");
                    if (MainActivity.instance != null) {
                        MainActivity.instance.selectTab(index,cateId);
                    }
                    return;
                } else { //h5 页面
                    intent.setClass(context, WebViewActivityForPush.class);
                    intent.putExtra("type", 1 + "");
                    intent.putExtra("shareurl", contentJson.getString("shareurl"));
                }

                // showStyle is required on every path that reaches here; if it is missing,
                // JSONException aborts and nothing opens.
                int showstyle = contentJson.getInt("showStyle");
                // showStyle 13, 0 and 22 replace the class chosen by titleimg. For example,
                // titleimg 2 with showStyle 13 opens ActivityMessageActivity, not
                // InformationMessageActivityForPush.
                if (13 == showstyle) {   //活动推送

                    intent.setClass(context, ActivityMessageActivity.class);
                    JSONArray jsonList = contentJson.getJSONArray("jsonlist");
                    // Only the first jsonlist entry is used; an empty list returns without opening
                    // anything.
                    if (jsonList.length() > 0) {
                        intent.putExtra("url", jsonList.getJSONObject(0).getString("url"));
                        intent.putExtra("shareurl", "https://www.download.example/h5/download.html");
                        intent.putExtra("title", jsonList.getJSONObject(0).getString("title"));
                        intent.putExtra("activity_id", "" + jsonList.getJSONObject(0).getInt("id"));
                        intent.putExtra("activity_type", "" + jsonList.getJSONObject(0).getInt("type"));
                        intent.putExtra("activity_img_url", jsonList.getJSONObject(0).getString("imgUrl"));
                        intent.putExtra("intent_type", showstyle);
                    } else {
                        return;
                    }
                } else if (showstyle == 0) {
                    intent.setClass(context, ActivityMessageActivity.class);
                    intent.putExtra("url", contentJson.getString("linkUrl"));
                    intent.putExtra("intent_type", showstyle);
                }else if (22 == showstyle){ //专栏
                    intent.setClass(context, SpecialColumnActivity.class);
                    intent.putExtra("id",contentJson.getString("gxid"));
                    intent.putExtra("title",contentJson.getString("title"));
                }else {
                    // The same showStyle value is put under both "showStype" and "showType".
                    intent.putExtra("showStype", contentJson.getInt("showStyle"));
                    intent.putExtra("showType", contentJson.getInt("showStyle"));
                    intent.putExtra("imgtitle", contentJson.getInt("titleimg"));
                    intent.putExtra("url", contentJson.getString("linkUrl"));
                    intent.putExtra("id", contentJson.getString("id"));
                    intent.putExtra("title", contentJson.getString("title"));
                    intent.putExtra("shareTitle", contentJson.getString("sharetitle"));
                    intent.putExtra("Zhaiyao", contentJson.getString("zhaiYao"));
                }
                // The context may be a push receiver's, which starts a screen only in a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the knock-out screen after reporting the notice id as read through the plain endpoint.
     */
    private static void openKnockOut(Context context, String nid) {
        // Failures while marking read are swallowed here, so unlike openNotice the screen still
        // opens.
        try {
            markNoticeRead(nid,false);
        }catch (Exception e){
            e.printStackTrace();
        }
        Intent intent = new Intent(context,MyKnockOutActivity.class);
        // The context may be a push receiver's, which starts a screen only in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Enters the live room named by "id" and "t_U_User_Id" in the payload, then reports the notice
     * as read through the BySt endpoint. A failure in either step is caught, and any later step is
     * skipped.
     */
    private static void openLive(final Context context, String msg,String nid) {
        try {
            JSONObject liveJson = new JSONObject(msg);
            LiveEntity live = new LiveEntity();
            live.setId(liveJson.getInt("id"));
            live.setUserId(liveJson.getString("t_U_User_Id"));
            LiveFragment.enterLive(context, live);
            markNoticeRead(nid,true);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reports notice id to the server as read by the logged-in user. Both ids are encrypted before
     * they are sent.
     */
    private static void markNoticeRead(String id, boolean bySt) throws Exception{
        // An absent nid (the "" default) returns here without a request.
        if(TextUtils.isEmpty(id)){
            return;
        }
        id = DesCipher.encrypt(id);
        // This dereferences AppState.loginInfo and its data, so it throws NullPointerException if
        // either is null. The exception goes to the caller.
        String myid = DesCipher.encrypt(AppState.loginInfo.getData().getId() + "");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("Announcementid", id));
        params.add(new NameValuePair("userid", myid));
        String path = "/user/addAnnuse";
        // Live openers pass true and use the BySt endpoint; notice and knock-out openers use the
        // plain one.
        if(bySt){
            path = "/user/addAnnuseBySt";
        }
        FormRequestTask task = new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String jsonText) {
                Log.e("----NoticeReadJson----",jsonText);
                if (!TextUtils.isEmpty(jsonText)){
                    try {
                        JSONObject outerJson = new JSONObject(jsonText);
                        int code = outerJson.getInt("code");
                        if (code != 10000){
                            outerJson.getString("msg");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        task.execute(path, params);
    }
}

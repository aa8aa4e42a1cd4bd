/*
 * Handles a tapped Huawei push: it takes the raw payload from the "news" extra, DES-encrypts it
 * and posts it to the push-detail endpoint, then opens a news, live, knockout or notice page based
 * on the returned type. Each opener first finishes any open instance of its target screen, then
 * starts the new one for result with request code 555. When that code comes back, onActivityResult
 * finishes this activity. If the push carries an nid, a separate request marks it read on the
 * server, through either the live or the notice endpoint.
 */
package com.ralnozo.sjtvim.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.sdk.utils.ActivityNavigator;
import com.ralnozo.sdkjar.http.ResultCallback;
import com.ralnozo.sjtvim.MainActivity;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.DeviceInfo;
import com.ralnozo.sjtvim.business.FormRequestTask;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.bybus.SpecialColumnActivity;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinWithPlayerActivity;
import com.ralnozo.sjtvim.openlive.entity.LiveEntity;
import com.ralnozo.sjtvim.sjtv.channel.live.LiveFragment;
import com.ralnozo.sjtvim.sjtv.information.ActivityMessageActivity;
import com.ralnozo.sjtvim.sjtv.information.InformationMessageActivityForPush;
import com.ralnozo.sjtvim.sjtv.information.InformationVideoMessageActivityForPush;
import com.ralnozo.sjtvim.sjtv.my.MyKnockOutActivity;
import com.ralnozo.sjtvim.sjtv.my.NoticeMeaageActivity;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.webactivity.WebViewActivityForPush;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaWeiPushActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleLaunchIntent();
    }

    private void handleLaunchIntent() {
        Intent intent = getIntent();
        // A launch without the "news" extra does nothing, and this activity stays open.
        if (intent != null && intent.hasExtra("news")) {
            String payloadJson = intent.getStringExtra("news");
            Log.e("----HWPActivity----", payloadJson);
            handlePushPayload(payloadJson);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 555 close this activity. Every page this class starts for
        // result uses that code, so returning from a pushed page also leaves this screen.
        if (requestCode == 555) {
            finish();
        }
    }

    private void handlePushPayload(String payloadJson) {
        Log.e("----HWPAskipview----", payloadJson);
        if (TextUtils.isEmpty(payloadJson)) {
            return;
        }
        try {
            fetchPushDetail(payloadJson);
            // The badge is reset as soon as the request is queued, without waiting for the reply.
            // If encryption or request setup throws, the reset is skipped and the exception is
            // printed.
            ActivityNavigator.setBadgeCount(this, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchPushDetail(String payloadJson) throws Exception {
        Log.e("----HWPAbefore----", payloadJson);
        // The whole payload is sent DES-encrypted as the single form field jsonStr.
        String encrypted = DesCipher.encrypt(payloadJson);
        Log.e("----HWPAafter----", encrypted);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("jsonStr", encrypted));

        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String result) {
                try {
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code 10000 is acted on. Any other code, or an empty reply, ends here
                    // without opening a page.
                    if (jsonObject.getInt("code") == 10000) {
                        // type and nid come from the nested jsonStr object, but the page data for
                        // types 1, 2 and 5 is read from the outer reply's "data" field.
                        String jsonStr = jsonObject.getString("jsonStr");
                        JSONObject pushResp = new JSONObject(jsonStr);
                        int type = pushResp.getInt("type");
                        Log.e("----HWPAtype----", type + "");
                        // nid stays empty when absent, and markNoticeAsRead then returns without
                        // sending a request.
                        String nid = "";
                        if (pushResp.has("nid")) {
                            nid = pushResp.getString("nid");
                        }
                        Log.e("----HWPAnid----", nid);
                        // Types other than 1, 2, 4 and 5 match no case, so nothing opens and this
                        // activity is not finished.
                        switch (type) {
                            case 1:
                                String news = jsonObject.getString("data");
                                Log.e("----HWPAnews----", news);
                                if (!TextUtils.isEmpty(news)) {
                                    openContentPage(news, nid);
                                }
                                break;
                            case 2:
                                String live = jsonObject.getString("data");
                                Log.e("----HWPAlive----", live);
                                if (!TextUtils.isEmpty(live)) {
                                    openLiveFromPush(live, nid);
                                }
                                break;
                            case 4:
                                openKnockOutPage(nid);
                                break;
                            case 5:
                                String notice = jsonObject.getString("data");
                                Log.e("----HWPAnotice----", notice);
                                if (!TextUtils.isEmpty(notice)) {
                                    openNoticePage(notice, nid);
                                }
                                break;

                        }
                    }
                } catch (JSONException e) {
                    // getInt and getString throw JSONException on missing keys, so a reply without
                    // code, jsonStr or type is dropped here.
                    e.printStackTrace();
                }

            }
        }).execute("Advert/pushShow", params);
    }

    /**
     * 公告
     */
    private void openNoticePage(String noticeInfo, String nid) {
        try {
            // Finishes any notice page already open so the pushed one replaces it instead of
            // stacking on it.
            BaseActivity.finishTheActivity(NoticeMeaageActivity.class);
            JSONObject noticeJson = new JSONObject(noticeInfo);
            String linkUrl = noticeJson.getString("url");
            Log.e("----HWPAparseNotice----", linkUrl);
            // Marking as read runs before the page opens. An exception from it, such as missing
            // login info, is caught below and the notice is not opened.
            markNoticeAsRead(nid, false);  //标记为已读
            Intent intent = new Intent(this, NoticeMeaageActivity.class);
            intent.putExtra("url", linkUrl);
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开内容
     */
    private void openContentPage(String content, String nid) {
        try {
            // Closes the three push viewers this method can open, so only one pushed article sits
            // on the stack.
            BaseActivity.finishTheActivity(WebViewActivityForPush.class);
            BaseActivity.finishTheActivity(InformationMessageActivityForPush.class);
            BaseActivity.finishTheActivity(InformationVideoMessageActivityForPush.class);
            Log.e("----HWPAparseCont----", content);
            JSONObject contentJson = new JSONObject(content);
            String linkUrl = "";
            // Content whose isLink is not 1 opens nothing.
            if (contentJson.getInt("isLink") == 1) {
                Intent intent = new Intent();
                // titleimg picks the target screen and the field that supplies shareurl. Values 0
                // or 1 open the web view from shareurl, 2 and 3 open the article screen from
                // shareurl and linkUrl respectively, and unknown values fall back to the web view.
                if (1 == contentJson.getInt("titleimg") || 0 == contentJson.getInt("titleimg")) {
                    intent.setClass(HuaWeiPushActivity.this, WebViewActivityForPush.class);
                    intent.putExtra("type", "1");
                    linkUrl = contentJson.getString("shareurl");
                    intent.putExtra("shareurl", linkUrl);
                } else if (2 == contentJson.getInt("titleimg")) {
                    intent.setClass(HuaWeiPushActivity.this, InformationMessageActivityForPush.class);
                    linkUrl = contentJson.getString("shareurl");
                    intent.putExtra("shareurl", linkUrl);
                } else if (3 == contentJson.getInt("titleimg")) {
                    intent.setClass(HuaWeiPushActivity.this, InformationMessageActivityForPush.class);
                    linkUrl = contentJson.getString("linkUrl");
                    intent.putExtra("shareurl", linkUrl);
                } else if (4 == contentJson.getInt("titleimg")) {
                    // For titleimg 4, linkUrl is itself a JSON object naming the room by userid
                    // and liveid. The live room opens directly and the method returns before the
                    // showStyle handling.
                    linkUrl = contentJson.getString("linkUrl");
                    try {
                        JSONObject linkjson = new JSONObject(linkUrl);
                        String userId = linkjson.getString("userid");
                        int liveId = linkjson.getInt("liveid");
                        LiveEntity entity = new LiveEntity();
                        entity.setId(liveId);
                        entity.setUserId(userId);
                        LiveFragment.enterLive(HuaWeiPushActivity.this, entity);
                        markNoticeAsRead(nid, true); //标记为已读
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning here skips startActivityForResult, so on this path no 555 result
                    // arrives to finish this activity.
                    return;
                } else if (5 == contentJson.getInt("titleimg")) {
                    // cParam is JSON with the tab index and cateid; the tab is selected only when
                    // MainActivity.instance already exists.
                    String cParam = contentJson.getString("cParam");
                    JSONObject cParamObj = new JSONObject(cParam);
                    int index = cParamObj.getInt("index");
                    int cateid = cParamObj.getInt("cateid");
                    if (MainActivity.instance != null) {
                        MainActivity.instance.selectTab(index, cateid);
                    }
                    return;

                } else {
                    intent.setClass(HuaWeiPushActivity.this, WebViewActivityForPush.class);
                    intent.putExtra("type", "1");
                    linkUrl = contentJson.getString("shareurl");
                    intent.putExtra("shareurl", linkUrl);
                }
                // showStyle can replace the class chosen above: 13 and 0 go to
                // ActivityMessageActivity, 22 goes to SpecialColumnActivity, and any other value
                // keeps the titleimg choice and adds the article fields. For example, titleimg 2
                // with showStyle 22 opens SpecialColumnActivity with gxid as id, and the shareurl
                // extra set earlier is still present.
                int showStyle = contentJson.getInt("showStyle");
                if (13 == showStyle) {
                    intent.setClass(HuaWeiPushActivity.this, ActivityMessageActivity.class);
                    JSONArray jsonArray = contentJson.getJSONArray("jsonlist");
                    // An empty jsonlist ends here without opening anything. Only the first entry
                    // of the list is used.
                    if (jsonArray.length() <= 0) {
                        return;
                    }
                    intent.putExtra("url", jsonArray.getJSONObject(0).getString("url"));
                    // Activity pages get a fixed download page as their share link, not the push's
                    // own URL.
                    intent.putExtra("shareurl", "https://www.appsite.example/h5/download.html");
                    intent.putExtra("title", jsonArray.getJSONObject(0).getString("title"));
                    intent.putExtra("activity_id", "" + jsonArray.getJSONObject(0).getInt("id"));
                    intent.putExtra("activity_type", "" + jsonArray.getJSONObject(0).getInt("type"));
                    intent.putExtra("activity_img_url", jsonArray.getJSONObject(0).getString("imgUrl"));

                } else if (showStyle == 0) {
                    intent.setClass(HuaWeiPushActivity.this, ActivityMessageActivity.class);
                    intent.putExtra("url", contentJson.getString("linkUrl"));
                    intent.putExtra("intent_type", showStyle);
                } else if (22 == showStyle) {
                    intent.setClass(HuaWeiPushActivity.this, SpecialColumnActivity.class);
                    intent.putExtra("id", contentJson.getString("gxid"));
                    intent.putExtra("title", contentJson.getString("title"));
                } else {
                    // The same showStyle value is put under both the showStype and showType keys.
                    intent.putExtra("showStype", contentJson.getInt("showStyle"));
                    intent.putExtra("showType", contentJson.getInt("showStyle"));
                    intent.putExtra("imgtitle", contentJson.getInt("titleimg"));
                    intent.putExtra("url", contentJson.getString("linkUrl"));
                    intent.putExtra("id", contentJson.getString("id"));
                    intent.putExtra("title", contentJson.getString("title"));
                    intent.putExtra("shareTitle", contentJson.getString("sharetitle"));
                    intent.putExtra("Zhaiyao", contentJson.getString("zhaiYao"));
                }
                startActivityForResult(intent, 555);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 淘汰赛
     */
    private void openKnockOutPage(String nid) {
        try {
            // A failure to mark as read is only printed, so the knockout page opens either way.
            markNoticeAsRead(nid, false);  //标记为已读
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(new Intent(this, MyKnockOutActivity.class), 555);

    }

    /**
     * 推送开播
     */
    private void openLiveFromPush(String liveInfo, String nid) {
        try {
            // The push data gives only the room id and owner id. startLivePlayer fetches the full
            // room details.
            JSONObject info = new JSONObject(liveInfo);
            LiveEntity entity = new LiveEntity();
            entity.setId(info.getInt("id"));
            entity.setUserId(info.getString("t_U_User_Id"));
            startLivePlayer(entity);
            // The push is marked read only after the room request has been queued. An exception
            // before that point skips the marking.
            markNoticeAsRead(nid, true);  //标记为已读
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startLivePlayer(LiveEntity entity) throws Exception {
        // Closes any running player so the pushed room replaces it.
        BaseActivity.finishTheActivity(AliyunPlayerSkinWithPlayerActivity.class);

        if (entity != null) {
            String id = DesCipher.encrypt("" + entity.getId());
            String userId = DesCipher.encrypt(entity.getUserId());
            // A user who is not logged in sends an encrypted empty token, and the request still
            // goes out.
            String token = DesCipher.encrypt(CommonUtils.loadLoginInfo(HuaWeiPushActivity.this) ? AppState.loginInfo.getData().getToken() : "");
            String isPhone = DesCipher.encrypt("1");
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("id", id));
            params.add(new NameValuePair("UserId", userId));
            params.add(new NameValuePair("token", token));
            params.add(new NameValuePair("isPhone", isPhone));
            new FormRequestTask(new ResultCallback() {
                @Override
                public void setRequestResult(String result) {

                    try {
                        if (TextUtils.isEmpty(result)) {
                            return;
                        }
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") == 10000) {
                            JSONObject roomJson = json.getJSONObject("data");
                            LiveEntity liveEntity = new LiveEntity();
                            liveEntity.setId(roomJson.getInt("id"));
                            liveEntity.setIsLive(roomJson.getInt("isLive"));
                            liveEntity.setRoomNum(roomJson.getString("number"));
                            liveEntity.setWatchCount(roomJson.getString("numberOfViewers"));
                            liveEntity.setPlayTime(roomJson.getString("playTime"));
                            liveEntity.setUserId(roomJson.getString("t_U_User_Id"));
                            liveEntity.setUrl(roomJson.getString("headUrl"));
                            liveEntity.setNiceName(roomJson.getString("nickname"));
                            liveEntity.setUdp(roomJson.getInt("port"));
                            liveEntity.setShareUrl(roomJson.getString("shareurl"));
                            liveEntity.setRoomName(roomJson.getString("roomName"));
                            liveEntity.setIsShowInfo(roomJson.getInt("T_U_LiveBroadcast_Type_id"));
                            // Writes the room's ip into the shared DeviceInfo.serverIp, which
                            // LivePushService.openSocket uses as the host for its push socket.
                            DeviceInfo.serverIp = roomJson.getString("ip");
                            String url = roomJson.getString("url");
                            // The url field is a JSON string of its own, and only its m3u8 entry
                            // becomes the play URL.
                            liveEntity.setPlayUrl(new JSONObject(url).getString("m3u8"));
                            liveEntity.setIsLink(roomJson.getInt("isLink"));
                            // Goods fields are read only for linked rooms, so rooms without a link
                            // do not fail when those keys are absent.
                            if (liveEntity.getIsLink() == 1) {
                                liveEntity.setGoodsTitle(roomJson.getString("linkTitle"));
                                liveEntity.setGoodsImgUrl(roomJson.getString("imgUrl"));
                                liveEntity.setGoodsLinkUrl(roomJson.getString("linkUrl"));
                                liveEntity.setShoppingBox(roomJson.getString("listlink"));
                            }
                            Intent intent = new Intent(getApplicationContext(), AliyunPlayerSkinWithPlayerActivity.class);
                            intent.putExtra("entity", liveEntity);
                            startActivityForResult(intent, 555);


                        } else {
                            // On any code other than 10000, the server's msg is logged and no
                            // player opens.
                            Log.e("----HWPAlivefrag----", json.getString("msg"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute("/LiveBroadcast/LiveRoomsDetailById", params);
        }
    }

    /**
     * 标记公告、直播推送为已读
     */
    private void markNoticeAsRead(String nid, boolean isLiveBroad) throws Exception {
        // An empty nid, meaning the push had none, sends nothing.
        if (TextUtils.isEmpty(nid)) {
            return;
        }
        String id = DesCipher.encrypt(nid);
        // Reads AppState.loginInfo; any exception is left to the caller.
        String userId = DesCipher.encrypt("" + AppState.loginInfo.getData().getId());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("Announcementid", id));
        params.add(new NameValuePair("userid", userId));
        String url;
        // isLiveBroad chooses the endpoint: live pushes and notice pushes are recorded through
        // different URLs.
        if (isLiveBroad) {
            url = "/user/addAnnuseBySt"; //直播推送
        } else {
            url = "/user/addAnnuse"; //公告推送
        }

        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String json) {
                // The reply is only logged and parsed. JSON errors are printed and nothing is
                // retried.
                Log.e("----NoticeReadJson----", json);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject reply = new JSONObject(json);
                    if (reply.getInt("code") != 10000) {
                        reply.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute(url, params);

    }
}

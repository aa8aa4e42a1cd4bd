/*
 * Opens the screen that an OPPO push notification points to. onCreate reads the "news" extra and
 * posts it, encrypted with DesCipher, to "Advert/pushShow". A response with code 10000 carries a
 * "jsonStr" holding the type and an optional notice id "nid", plus a "data" field. The type
 * selects content, live, knock-out or notice handling. Several targets are started with request
 * code 555 so that their return finishes this activity. Several paths also report the notice as
 * read through markNoticeRead, and live rooms need a second request for room details before the
 * player opens.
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

public class OppoPushActivity extends BaseActivity {
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPushNews();
    }

    private void checkPushNews() {
        // The extras bundle must be non-null, non-empty and contain a "news" key. Otherwise
        // nothing is requested and nothing here finishes the activity.
        if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
            if (getIntent().getExtras().containsKey("news")) {
                String news = getIntent().getExtras().getString("news");
                Log.e("---oppoNews---", news);
                skipToPushPage(news);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 555 finishes this activity, whatever the resultCode. Screens
        // started without that code never reach this branch.
        super.onActivityResult(requestCode, resultCode, data);if (555 == requestCode) {
            finish();
        }
    }

    private void skipToPushPage(String news) {
        Log.e("----opposkipview----", news);
        // Null or empty news does nothing.
        if (!TextUtils.isEmpty(news)) {
            try {

                requestPushAdvert(news);

                // If requestPushAdvert throws, for example during encryption, the catch below
                // skips this badge reset.
                ActivityNavigator.setBadgeCount(OppoPushActivity.this, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void requestPushAdvert(String advertJson) throws Exception {
        Log.e("----oppobefore----", advertJson);
        // The whole news JSON is sent in the single form field "jsonStr" as the DesCipher output.
        String encryptedJson = DesCipher.encrypt(advertJson);
        Log.e("----oppoafter----", encryptedJson);
        List<NameValuePair> values = new ArrayList<>();

        values.add(new NameValuePair("jsonStr", encryptedJson));
        new FormRequestTask(new ResultCallback() {
            @Override
            public void setRequestResult(String response) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        // Only code 10000 is handled. Any other code, or an empty response,
                        // produces no screen.
                        if (code == 10000) {
                            // jsonStr is itself a JSON string. "type" is required, while nid stays
                            // "" when absent. Example:
                            // {"code":10000,"jsonStr":"{\"type\":2,\"nid\":\"7\"}","data":"{...}"}
                            // leads to openLiveRoom(data, "7").
                            String jsonStr = json.getString("jsonStr");
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            int type = jsonObject.getInt("type");
                            Log.e("----oppotype----", type + "");
                            String nid = "";
                            if (jsonObject.has("nid")) {
                                nid = jsonObject.getString("nid");
                            }
                            Log.e("----opponid----", nid);
                            switch (type) {
                                case 1:
                                    // content
                                    String contentData = json.getString("data");
                                    Log.e("----opponews----", contentData);
                                    if (!TextUtils.isEmpty(contentData)) {
                                        openContentActivity(contentData, nid);
                                    }
                                    break;
                                case 2:
                                    // live
                                    String liveData = json.getString("data");
                                    Log.e("----oppolive----", liveData);
                                    if (!TextUtils.isEmpty(liveData)) {
                                        openLiveRoom(liveData, nid);
                                    }
                                    break;
                                case 4:
                                    // knockout
                                    openKnockOutActivity(nid);
                                    break;
                                case 5:
                                    // notice
                                    String noticeData = json.getString("data");
                                    Log.e("----opponotice----", noticeData);
                                    if (!TextUtils.isEmpty(noticeData)) {
                                        openNoticeActivity(noticeData, nid);
                                    }

                                    break;

                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute("Advert/pushShow", values);
    }

    private void openNoticeActivity(String content, String nid) {
        try {
            // finishTheActivity is called with the target class before that screen is opened
            // again.
            BaseActivity.finishTheActivity(NoticeMeaageActivity.class);
            JSONObject jsonObject = new JSONObject(content);
            String url = jsonObject.getString("url");
            Log.e("----oppoparseNotice----", url);
            // The read report runs before the launch. If it throws, for example when
            // AppState.loginInfo is null, the catch skips opening the notice.
            markNoticeRead(nid, false);
            Intent intent = new Intent(OppoPushActivity.this, NoticeMeaageActivity.class);
            intent.putExtra("url", url);
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openContentActivity(String content, String nid) {
        try {
            // All three push content screen classes are passed to finishTheActivity before a new
            // target is chosen.
            BaseActivity.finishTheActivity(WebViewActivityForPush.class);
            BaseActivity.finishTheActivity(InformationMessageActivityForPush.class);
            BaseActivity.finishTheActivity(InformationVideoMessageActivityForPush.class);

            Log.e("----oppoparseCont----", content);
            JSONObject jsonObject = new JSONObject(content);
            // Only isLink 1 opens anything. Any other value leaves the method without starting a
            // screen.
            int isLink = jsonObject.getInt("isLink");
            if (1 == isLink) {
                Intent intent = new Intent();
                // titleimg 0 and 1 both take the outer else below, which opens
                // WebViewActivityForPush with type "1" and the shareurl.
                if (1 != jsonObject.getInt("titleimg") && jsonObject.getInt("titleimg") != 0) {
                    // titleimg 2 and 3 both open InformationMessageActivityForPush. Value 2 passes
                    // shareurl, and value 3 passes linkUrl under the same "shareurl" key.
                    if (2 == jsonObject.getInt("titleimg")) {
                        intent.setClass(OppoPushActivity.this, InformationMessageActivityForPush.class);
                        intent.putExtra("shareurl", jsonObject.getString("shareurl"));
                    } else if (3 == jsonObject.getInt("titleimg")) {
                        intent.setClass(OppoPushActivity.this, InformationMessageActivityForPush.class);
                        intent.putExtra("shareurl", jsonObject.getString("linkUrl"));
                    } else if (4 == jsonObject.getInt("titleimg")) {
                        // For titleimg 4, linkUrl holds live-room JSON with userid and liveid. The
                        // room is entered directly, and the method returns before showStyle is
                        // read, so request code 555 is not used.
                        String liveJson = jsonObject.getString("linkUrl");

                        try {
                            JSONObject liveObject = new JSONObject(liveJson);
                            String userid = liveObject.getString("userid");
                            int liveid = liveObject.getInt("liveid");
                            LiveEntity entity = new LiveEntity();
                            entity.setId(liveid);
                            entity.setUserId(userid);
                            LiveFragment.enterLive(this, entity);
                            // Among content pushes, only this branch reports the notice as read,
                            // and it uses the live endpoint.
                            markNoticeRead(nid, true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        return;
                    } else if (5 == jsonObject.getInt("titleimg")) {
                        // cParam is a JSON string. Its index and cateid are passed to selectTab on
                        // MainActivity.instance when it exists.
                        String cParam = jsonObject.getString("cParam");
                        JSONObject cParamObject = new JSONObject(cParam);
                        int tabIndex = cParamObject.getInt("index");
                        int cateId = cParamObject.getInt("cateid");
                        if (MainActivity.instance != null) {
                            MainActivity.instance.selectTab(tabIndex, cateId);
                        }
                        // The method returns without reading showStyle. If MainActivity.instance
                        // is null, nothing opens.
                        return;
                    } else {
                        intent.setClass(OppoPushActivity.this, WebViewActivityForPush.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("shareurl", jsonObject.getString("shareurl"));
                    }
                } else {
                    intent.setClass(OppoPushActivity.this, WebViewActivityForPush.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("shareurl", jsonObject.getString("shareurl"));
                }

                // showStyle can replace the class chosen above, but extras already put on the
                // intent, such as shareurl, stay there. Example: titleimg 3 with showStyle 5 keeps
                // InformationMessageActivityForPush and adds the extras from the final else
                // branch.
                int showStyle = jsonObject.getInt("showStyle");
                if (13 == showStyle) {
                    intent.setClass(OppoPushActivity.this, ActivityMessageActivity.class);
                    JSONArray jsonList = jsonObject.getJSONArray("jsonlist");
                    // An empty jsonlist ends the method without a launch. Only the list's first
                    // element is used.
                    if (jsonList.length() <= 0) {
                        return;
                    }
                    intent.putExtra("url", jsonList.getJSONObject(0).getString("url"));
                    intent.putExtra("shareurl", "https://www.app.example/h5/download.html");
                    intent.putExtra("title", jsonList.getJSONObject(0).getString("title"));
                    intent.putExtra("activity_id", jsonList.getJSONObject(0).getInt("id") + "");
                    intent.putExtra("activity_type", jsonList.getJSONObject(0).getInt("type") + "");
                    intent.putExtra("activity_img_url", jsonList.getJSONObject(0).getString("imgUrl"));
                } else if (showStyle == 0) {
                    // showStyle 0 sends linkUrl as "url" and also passes the style value as
                    // "intent_type".
                    intent.setClass(OppoPushActivity.this, ActivityMessageActivity.class);
                    intent.putExtra("url", jsonObject.getString("linkUrl"));
                    intent.putExtra("intent_type", showStyle);
                } else if (22 == showStyle) {
                    intent.setClass(OppoPushActivity.this, SpecialColumnActivity.class);
                    intent.putExtra("id", jsonObject.getString("gxid"));
                    intent.putExtra("title", jsonObject.getString("title"));
                } else {
                    // Any other showStyle keeps the class chosen earlier and adds the article
                    // extras. The style value is put under both "showStype" and "showType".
                    intent.putExtra("showStype", jsonObject.getInt("showStyle"));
                    intent.putExtra("showType", jsonObject.getInt("showStyle"));
                    intent.putExtra("imgtitle", jsonObject.getInt("titleimg"));

                    intent.putExtra("url", jsonObject.getString("linkUrl"));
                    intent.putExtra("id", jsonObject.getString("id"));
                    intent.putExtra("title", jsonObject.getString("title"));
                    intent.putExtra("shareTitle", jsonObject.getString("sharetitle"));
                    intent.putExtra("Zhaiyao", jsonObject.getString("zhaiYao"));
                }

                startActivityForResult(intent, 555);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void openKnockOutActivity(String nid) {
        try {
            // Unlike the notice path, a failing read report is caught on its own here, so the
            // knock-out screen still opens.
            markNoticeRead(nid, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(OppoPushActivity.this, MyKnockOutActivity.class);
        startActivityForResult(intent, 555);
    }

    private void openLiveRoom(String liveJson, String nid) {
        try {
            JSONObject liveObject = new JSONObject(liveJson);
            LiveEntity entity = new LiveEntity();
            // Only the id and t_U_User_Id are taken here. The full room data comes from
            // requestLiveDetail.
            entity.setId(liveObject.getInt("id"));
            entity.setUserId(liveObject.getString("t_U_User_Id"));
            this.requestLiveDetail(entity);
            // The read report runs only after requestLiveDetail returns. If setting up that
            // request throws, the report is skipped.
            markNoticeRead(nid, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void requestLiveDetail(LiveEntity entity) throws Exception {
        // This call comes before the null check, so the player class is passed to
        // finishTheActivity even when entity is null.
        BaseActivity.finishTheActivity(AliyunPlayerSkinWithPlayerActivity.class);


        if (entity != null) {
            // Every form value is encrypted with DesCipher. A guest sends an encrypted empty
            // token, and isPhone is always "1".
            String lid = DesCipher.encrypt(entity.getId() + "");
            String uid = DesCipher.encrypt(entity.getUserId());
            String token = "";
            if (CommonUtils.loadLoginInfo(this)) {
                token = AppState.loginInfo.getData().getToken();
            }

            String encryptedToken = DesCipher.encrypt(token);
            String isPhone = DesCipher.encrypt("1");
            List<NameValuePair> values = new ArrayList();
            values.add(new NameValuePair("id", lid));
            values.add(new NameValuePair("UserId", uid));
            values.add(new NameValuePair("token", encryptedToken));
            values.add(new NameValuePair("isPhone", isPhone));
            (new FormRequestTask(new ResultCallback() {
                public void setRequestResult(String response) {
                    try {
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 10000) {
                                JSONObject jsonObject = json.getJSONObject("data");
                                LiveEntity entity = new LiveEntity();
                                entity.setId(jsonObject.getInt("id"));
                                entity.setIsLive(jsonObject.getInt("isLive"));
                                entity.setRoomNum(jsonObject.getString("number"));
                                entity.setWatchCount(jsonObject.getString("numberOfViewers"));
                                entity.setPlayTime(jsonObject.getString("playTime"));
                                entity.setUserId(jsonObject.getString("t_U_User_Id"));
                                entity.setUrl(jsonObject.getString("headUrl"));
                                entity.setNiceName(jsonObject.getString("nickname"));
                                entity.setUdp(jsonObject.getInt("port"));
                                entity.setShareUrl(jsonObject.getString("shareurl"));
                                entity.setRoomName(jsonObject.getString("roomName"));
                                entity.setIsShowInfo(jsonObject.getInt("T_U_LiveBroadcast_Type_id"));
                                // The server ip is kept in the shared DeviceInfo.serverIp, not on
                                // the entity.
                                DeviceInfo.serverIp = jsonObject.getString("ip");
                                // The "url" field is a JSON string, and its "m3u8" key supplies
                                // the play URL.
                                String urlJson = jsonObject.getString("url");
                                JSONObject urlObject = new JSONObject(urlJson);
                                String m3u8Url = urlObject.getString("m3u8");
                                entity.setPlayUrl(m3u8Url);
                                entity.setIsLink(jsonObject.getInt("isLink"));
                                // Goods fields are read only when isLink is 1. Otherwise they stay
                                // unset on the entity.
                                if (entity.getIsLink() == 1) {
                                    entity.setGoodsTitle(jsonObject.getString("linkTitle"));
                                    entity.setGoodsImgUrl(jsonObject.getString("imgUrl"));
                                    entity.setGoodsLinkUrl(jsonObject.getString("linkUrl"));
                                    entity.setShoppingBox(jsonObject.getString("listlink"));
                                }

                                // The player is started with plain startActivity, so returning
                                // from it does not reach the 555 branch of onActivityResult.
                                Intent intent = new Intent(OppoPushActivity.this.getApplicationContext(), AliyunPlayerSkinWithPlayerActivity.class);
                                intent.putExtra("entity", entity);
                                OppoPushActivity.this.startActivity(intent);
                            } else {
                                Log.e("----oppolivefrag----", json.getString("msg"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            })).execute("/LiveBroadcast/LiveRoomsDetailById", values);
        }
    }

    /**
     * AppState.loginInfo must be filled, or the dereference throws to the caller, whose catch
     * decides what else is skipped. An empty nid is still encrypted and sent. isLive selects the
     * BySt endpoint.
     */
    private void markNoticeRead(String nid, boolean isLive) throws Exception {
        String noticeid = DesCipher.encrypt(nid);
        String uid = DesCipher.encrypt(AppState.loginInfo.getData().getId() + "");
        List<NameValuePair> values = new ArrayList();
        values.add(new NameValuePair("Announcementid", noticeid));
        values.add(new NameValuePair("userid", uid));
        String method = "/user/addAnnuse";
        if (isLive) {
            method = "/user/addAnnuseBySt";
        }

        (new FormRequestTask(new ResultCallback() {
            public void setRequestResult(String response) {
                Log.e("----NoticeReadJson----", response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        // A code other than 10000 is only logged. Nothing is retried, and the
                        // screen that was already opened is not affected.
                        if (code != 10000) {
                            Log.e("----oppoNoticeRead----", json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        })).execute(method, values);
    }
}

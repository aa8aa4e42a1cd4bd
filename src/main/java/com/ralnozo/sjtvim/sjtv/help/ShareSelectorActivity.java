/*
 * Shows a list built from one remote response and, when a second request succeeds, a share button
 * that opens a dialog for several social targets. onCreate finds the views, then starts two
 * independent asynchronous requests. One fills the list adapter; the other fills shareBean and
 * sets the share button's visibility. Sharing reads only shareBean, so the button does nothing
 * until that request has produced it.
 */
package com.ralnozo.sjtvim.sjtv.help;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.bean.AdvertShareBean;
import com.ralnozo.sjtvim.sjtv.bean.ImageURLBean;
import com.ralnozo.sjtvim.sjtv.callback.HttpCallback;
import com.ralnozo.sjtvim.sjtv.help.adapter.PublishImageAdapter;
import com.ralnozo.sjtvim.sjtv.share.ShareDialogHelper;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.HttpHelper;
import com.ralnozo.sjtvim.sjtv.util.ShareHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSelectorActivity extends BaseActivity {

    private static String TAG = ShareSelectorActivity.class.getSimpleName();

    ImageView backButton;

    TextView titleView;

    ListView listView;

    private ImageView shareButton;

    private PublishImageAdapter adapter;

    private List<ImageURLBean> imageUrls;
    /**
     * Null until loadShareUrl gets a success code; the share click checks it before calling share.
     */
    private AdvertShareBean shareBean;

    /**
     * Created in initViews and used by every share callback.
     */
    private ShareHelper shareHelper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoliao);

        initViews();
        loadExposureTip();
        loadShareUrl();
    }

    private void loadShareUrl() {
        // The request passes no parameters, because the query string already selects the type.
        final String URL = "https://api.sample-media.example/" + "/Advert/Getshareurl?type=1";
        HttpHelper.getAsync(this, URL, null, new HttpCallback() {
            @Override
            public void onResponse(Call call, String response, int id) {
                Log.i(TAG,response);
                // An empty response is ignored, and so is a transport failure in onFailure; either
                // way the share button keeps its layout state.
                if(!TextUtils.isEmpty(response)){
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only code 10000 counts as success: the button is shown, and the title,
                        // share URL and note are copied from the data object. Any other code hides
                        // the button and shows the server's msg text. A missing key throws
                        // JSONException, which is only logged, possibly after the button was
                        // already made visible.
                        if (obj.getInt("code") == 10000) {
                            shareButton.setVisibility(View.VISIBLE);
                            shareBean = new AdvertShareBean();
                            JSONObject result = obj.getJSONObject("data");
                            shareBean.setTitle(result.getString("title"));
                            shareBean.setShareUrl(result.getString("shareurl"));
                            shareBean.setNote(result.getString("note"));

                        } else {
                            shareButton.setVisibility(View.GONE);
                            String  mag = obj.getString("msg");
                            showToastOnActivity(mag);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * Must run before the requests start, because both response handlers use listView or
     * shareButton.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgbtn_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("爆料");

        listView = (ListView) findViewById(R.id.listview);
        shareButton = (ImageView) findViewById(R.id.imgbtn_share);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareBean != null){
                    share();
                }

            }
        });

        //初始化ShareHelper
        shareHelper = new ShareHelper(this);
    }

    private void loadExposureTip(){
        final String URL = "https://api.sample-media.example/Advert/getExposureTipAttribute";
        HttpHelper.getAsync(this, URL, new ArrayList(), new HttpCallback() {
            @Override
            public void onResponse(Call call, String response, int id) {
                Log.i(TAG,response);
                // The whole response is parsed into a single ImageURLBean and wrapped in a
                // one-element list; setupAdapter then shows that bean's data.
                ImageURLBean bean = GsonUtil.fromJson(response, ImageURLBean.class);
                imageUrls = new ArrayList<>();;
                imageUrls.add(bean);

                setupAdapter();
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    private void setupAdapter() {
        // Relies on imageUrls holding at least one element, which loadExposureTip ensures before
        // calling this method.
        adapter = new PublishImageAdapter(this, imageUrls.get(0).getData());
        listView.setAdapter(adapter);
    }

    private void share(){
        // Each target reads shareBean at tap time. The two WeChat calls differ only in their final
        // int argument, as do the two QQ calls, and the logo bitmap is decoded from resources on
        // every WeChat share.
        ShareDialogHelper.showShareDialog(this, shareBean.getShareUrl(), new ShareDialogHelper.ShareCallback() {
            @Override
            public void sharedToWXFriend(String wxId) {
                shareHelper.shareWebToWx(shareBean.getTitle(), shareBean.getShareUrl(), shareBean.getNote(), BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 0);
            }

            @Override
            public void sharedToWXFriendCircle(String wxId) {
                shareHelper.shareWebToWx(shareBean.getTitle(), shareBean.getShareUrl(), shareBean.getNote(), BitmapFactory.decodeResource(getResources(), R.mipmap.img_share_logo_icon), 1);
            }

            @Override
            public void sharedToQQFriend(String qqId) {
                shareHelper.shareToQq(shareBean.getTitle(), shareBean.getNote(), shareBean.getShareUrl(), "https://admin.sample-media.example/skin/logo.png", 2);
            }

            @Override
            public void sharedToQQZone(String qqId) {
                shareHelper.shareToQq(shareBean.getTitle(), shareBean.getNote(), shareBean.getShareUrl(), "https://admin.sample-media.example/skin/logo.png",1);
            }

            @Override
            public void sharedToSina(String sinaId) {
                shareHelper.shareToWeibo(getApplicationContext(), shareBean.getTitle(), shareBean.getNote(), "https://www.sample-media.example/h5/download.html");
            }
        });

    }
}

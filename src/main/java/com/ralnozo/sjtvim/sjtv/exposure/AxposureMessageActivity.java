/*
 * Shows the details of one uploaded report, chosen by the "id" extra of the starting intent.
 * onCreate runs four steps in a fixed order: find the views, set defaults and read the id, attach
 * click handlers, then start the fetch. loadDetail posts the id to the server on a background
 * thread and fills the screen on the UI thread. It shows either an image grid of up to nine slots
 * or a video thumbnail, along with the text fields and the first reply. The parsed response and
 * the image URL list are kept in fields, so later clicks on images or the thumbnail can open
 * preview or playback.
 */
package com.ralnozo.sjtvim.sjtv.exposure;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.liveplayer.AliyunPlayerSkinDefaultActivity;
import com.ralnozo.sjtvim.sjtv.bean.AxposureInfoBean;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.community.activity.PlusImageActivity;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 曝料详情界面
 */
public class AxposureMessageActivity extends BaseActivity {


    private ImageButton leftButton;
    private TextView     titleView;
    private ImageButton  rightButton;
    private LinearLayout bottomLayout;
    private TextView     contentView;
    private LinearLayout videoLayout;
    private ImageView    videoThumb;
    private LinearLayout imageLayout;
    /**
     * First of three row containers for the nine image slots; showImages reveals row two from four
     * images and row three from seven, so rows hold slots 1–3, 4–6 and 7–9.
     */
    private LinearLayout picLayout1;
    private ImageView    picImage1;
    private ImageView    picImage2;
    private ImageView    picImage3;
    private LinearLayout picLayout2;
    private ImageView    picImage4;
    private ImageView    picImage5;
    private ImageView    picImage6;
    private LinearLayout picLayout3;
    private ImageView    picImage7;
    private ImageView    picImage8;
    private ImageView    picImage9;
    private TextView     fkStateView;
    private TextView     fkMsgView;
    private TextView     addressView;
    private TextView     nameView;
    private TextView     phoneView;
    private TextView     areaView;
    /**
     * Number of image URLs used to pick a case in showImages; it stays 0 when the response has no
     * images, and 0 matches no case there.
     */
    private int                          imageCount = 0;
    /**
     * Raw report id read from the intent; it is sent to the server only after passing through
     * DesCipher.encrypt.
     */
    private String infoId;
    /**
     * Image URLs in server order; index i backs slot i+1 and is the preview position sent by that
     * slot's click handler.
     */
    private ArrayList<String>             imageUrls;
    /**
     * Full parsed response, set only when the server returns code 10000; the video click handler
     * reads it at click time.
     */
    private AxposureInfoBean axposureInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The steps below must stay in this order: initData and onClick dereference views found by
        // initViews, and loadDetail needs infoId and imageUrls from initData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_axposure_msg_layout);
        initViews();
        initData();
        onClick();
        loadDetail();
    }

    private void initViews() {
        leftButton = (ImageButton) findViewById(R.id.imgbtn_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightButton = (ImageButton) findViewById(R.id.imgbtn_right);
        // INVISIBLE rather than GONE keeps the button's space in the title bar, so the title
        // layout does not shift.
        rightButton.setVisibility(View.INVISIBLE);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_buttom_layout);
        contentView = (TextView) findViewById(R.id.tv_msg);
        videoLayout = (LinearLayout) findViewById(R.id.ll_layout_one);
        videoThumb = (ImageView) findViewById(R.id.img_pic);
        imageLayout = (LinearLayout) findViewById(R.id.ll_layout_two);
        picLayout1 = (LinearLayout) findViewById(R.id.ll_layout_1);
        picImage1 = (ImageView) findViewById(R.id.img_pic_1);
        picImage2 = (ImageView) findViewById(R.id.img_pic_2);
        picImage3 = (ImageView) findViewById(R.id.img_pic_3);
        picLayout2 = (LinearLayout) findViewById(R.id.ll_layout_2);
        picImage4 = (ImageView) findViewById(R.id.img_pic_4);
        picImage5 = (ImageView) findViewById(R.id.img_pic_5);
        picImage6 = (ImageView) findViewById(R.id.img_pic_6);
        picLayout3 = (LinearLayout) findViewById(R.id.ll_layout_3);
        picImage7 = (ImageView) findViewById(R.id.img_pic_7);
        picImage8 = (ImageView) findViewById(R.id.img_pic_8);
        picImage9 = (ImageView) findViewById(R.id.img_pic_9);
        fkStateView = (TextView) findViewById(R.id.tv_fk_state);
        fkMsgView = (TextView) findViewById(R.id.tv_fk_msg);
        addressView = (TextView) findViewById(R.id.tv_address);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        areaView = (TextView) findViewById(R.id.tv_baoliao);
    }

    private void initData() {
        titleView.setText("我的上传");
        // Defaults before the response arrives: image area shown, video area hidden; loadDetail
        // may switch or hide both later.
        videoLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);

        // Created empty here so the preview handlers and loadDetail can append to and pass it
        // without null checks; loadDetail is the only place that adds to it.
        imageUrls = new ArrayList<>();
        // Reads the "id" extra; loadDetail encrypts this value and sends it as the "infoid"
        // parameter.
        infoId = getIntent().getStringExtra("id");
    }

    /**
     * Wires the back button to close the screen and each of the nine image slots to openPreview
     * with its zero-based index. Slot k always sends k−1, whether or not an image was loaded into
     * it, and before the response arrives imageUrls is still empty.
     */
    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击图片预览
        picImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(0);
            }
        });
        picImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(1);
            }
        });
        picImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(2);
            }
        });
        picImage4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(3);
            }
        });
        picImage5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(4);
            }
        });
        picImage6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(5);
            }
        });
        picImage7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(6);
            }
        });
        picImage8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(7);
            }
        });
        picImage9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreview(8);
            }
        });


    }

    /**
     * 获取详情
     */
    private void loadDetail() {
        // Declared final so the background Runnable can capture it; the parameter is added before
        // the thread starts.
        final List<NameValuePair> params = new ArrayList<>();
        try {
            // Encryption runs on the calling UI thread inside the try block; the catch below
            // covers only this call and the thread start, not exceptions thrown later inside
            // either Runnable.
            params.add(new NameValuePair("infoid", DesCipher.encrypt(infoId)));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The blocking network call runs off the UI thread; the result is handed back
                    // with runOnUiThread because views may only be touched on the UI thread.
                    final String response = ApiClient.postApi("Advert/information", params);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty response leaves the screen as initData set it: image area
                            // visible, video hidden, no text.
                            if (CommonUtils.isEmptyString(response)) {
                                return;
                            }
                            Log.i("tag", response);
                            // The body is parsed twice: first into Base_S_Bean only to read the
                            // status code, then into AxposureInfoBean once the code is 10000. Any
                            // other code, or a failed first parse, leaves the views unchanged.
                            Base_S_Bean bean = GsonUtil.fromJson(response, Base_S_Bean.class);
                            if (bean != null) {
                                int code = bean.getCode();
                                if (10000 == code) {
                                    axposureInfo = GsonUtil.fromJson(response, AxposureInfoBean.class);
                                    //先看是否有图片，有图片显示图片，图片没有显示视频
                                    if (!CommonUtils.isEmptyString(axposureInfo.getData().getInformation().getImgUrl())) {   //有图的情况
                                        String imgUrls = axposureInfo.getData().getInformation().getImgUrl();
                                        // The comma list is split in order, e.g. "a.jpg,b.jpg"
                                        // gives two entries, which load into slots 1 and 2 and
                                        // preview as positions 0 and 1.
                                        String[] strings = imgUrls.split(",");
                                        for (String str : strings
                                                ) {
                                            imageUrls.add(str);
                                        }
                                        showImages();

                                    } else {
                                        // Neither images nor video: both media areas are hidden,
                                        // so only the text fields below remain.
                                        if (CommonUtils.isEmptyString(axposureInfo.getData().getInformation().getVideourl())) {  //没视频,也不显示图片
                                            videoLayout.setVisibility(View.GONE);
                                            imageLayout.setVisibility(View.GONE);
                                        } else {   //有视频
                                            showVideo();
                                        }
                                    }

                                    // These text fields are filled on every code-10000 response,
                                    // whatever media branch ran above.
                                    contentView.setText(axposureInfo.getData().getInformation().getContents());
                                    addressView.setText(axposureInfo.getData().getInformation().getAddress());
                                    nameView.setText(axposureInfo.getData().getInformation().getUserName());
                                    phoneView.setText("联系方式: " + axposureInfo.getData().getInformation().getPhone());
                                    // An area of null or at most one character hides the line,
                                    // e.g. "A" is hidden and "AB" is shown with the label prefix.
                                    if (axposureInfo.getData().getInformation().getArea() == null || axposureInfo.getData().getInformation().getArea().length() <= 1) {
                                        areaView.setVisibility(View.GONE);
                                    } else {
                                        areaView.setText("爆料区县: " + axposureInfo.getData().getInformation().getArea());
                                        areaView.setVisibility(View.VISIBLE);
                                    }

                                    // A null or empty reply list hides the bottom section;
                                    // otherwise only the first reply's contents are shown.
                                    if (axposureInfo.getData().getInformationReply() == null || axposureInfo.getData().getInformationReply().size() == 0) {   //没有回复
                                        bottomLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomLayout.setVisibility(View.VISIBLE);
                                        fkMsgView.setText(axposureInfo.getData().getInformationReply().get(0).getContents());
                                    }


                                }
                            }
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示视频
     */
    private void showVideo() {
        // Swaps the defaults from initData: the video area appears and the image grid is hidden.
        videoLayout.setVisibility(View.VISIBLE);
        imageLayout.setVisibility(View.GONE);
        // The listener reads the video URL from axposureInfo when it is tapped rather than
        // capturing it now, and passes it to the player activity under the "url" key.
        videoThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = axposureInfo.getData().getInformation().getVideourl();
                Intent intent = new Intent(getApplicationContext(), AliyunPlayerSkinDefaultActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示图片
     */
    private void showImages() {
        // imageCount changes only when at least one URL exists, so an empty list keeps 0 and falls
        // through to the default case below.
        if (imageUrls.size() > 0) {
            imageCount = imageUrls.size();
        }
        // Row one is revealed for every count; rows two and three are revealed only by the cases
        // that need them.
        picLayout1.setVisibility(View.VISIBLE);
        // Each case loads the first imageCount URLs into slots in order. Every load passes the
        // fixed 20 and two 120 dp sizes converted to pixels by CommonUtils.dpToPxSigned. A count
        // above nine matches no case, so row one is shown and no image is loaded.
        switch (imageCount) {
            case 1:
                // With one image, the two unused slots in row one have their backgrounds cleared
                // so they show nothing beside the loaded image.
                picImage2.setBackground(null);
                picImage3.setBackground(null);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 2:
                // With two images only the third slot in row one is unused, so only its background
                // is cleared.
                picImage3.setBackground(null);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 3:
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage3, imageUrls.get(2), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 4:
                // Four to six images need row two as well; e.g. five URLs fill slots 1–5 across
                // rows one and two.
                picLayout2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage3, imageUrls.get(2), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage4, imageUrls.get(3), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 5:
                picLayout2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage3, imageUrls.get(2), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage4, imageUrls.get(3), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage5, imageUrls.get(4), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 6:
                picLayout2.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage3, imageUrls.get(2), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage4, imageUrls.get(3), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage5, imageUrls.get(4), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage6, imageUrls.get(5), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 7:
                // Seven to nine images use all three rows; e.g. seven URLs fill slots 1–7, with
                // slot 7 first in row three.
                picLayout2.setVisibility(View.VISIBLE);
                picLayout3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage3, imageUrls.get(2), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage4, imageUrls.get(3), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage5, imageUrls.get(4), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage6, imageUrls.get(5), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage7, imageUrls.get(6), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 8:
                picLayout2.setVisibility(View.VISIBLE);
                picLayout3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage3, imageUrls.get(2), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage4, imageUrls.get(3), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage5, imageUrls.get(4), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage6, imageUrls.get(5), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage7, imageUrls.get(6), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage8, imageUrls.get(7), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            case 9:
                picLayout2.setVisibility(View.VISIBLE);
                picLayout3.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadRoundedImage(this, picImage1, imageUrls.get(0), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage2, imageUrls.get(1), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage3, imageUrls.get(2), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage4, imageUrls.get(3), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage5, imageUrls.get(4), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage6, imageUrls.get(5), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage7, imageUrls.get(6), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage8, imageUrls.get(7), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                ImageLoaderUtils.loadRoundedImage(this, picImage9, imageUrls.get(8), 20, CommonUtils.dpToPxSigned(120.0F, this), CommonUtils.dpToPxSigned(120.0F, this));
                break;
            // Reached for a count of 0 or above nine; nothing is loaded.
            default:
                break;
        }
    }

    /**
     * 图片预览功能
     *
     * @param position 点击的图片序号
     */
    private void openPreview(int position) {
        // Opens the image viewer with the whole URL list under "img_list" and the tapped index
        // under "position", so the viewer can start at that image and page through the rest.
        Intent intent = new Intent(this, PlusImageActivity.class);
        intent.putStringArrayListExtra("img_list", imageUrls);
        intent.putExtra("position", position);
        startActivity(intent);
    }

}

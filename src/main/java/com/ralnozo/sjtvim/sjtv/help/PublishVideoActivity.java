/*
 * Collects a post made of text, a contact phone, and either up to nine images or one video, and
 * submits it through PublishHelper. Tapping the grid opens the picker. Its result comes back in
 * onActivityResult, which uses the first path's extension to decide between an image set and a
 * video, and records that in the static mediaType and videoPath. submit reads those fields, checks
 * the form and calls the matching PublishHelper upload. onCreate resets both static fields, so a
 * new screen never starts with an earlier selection.
 */
package com.ralnozo.sjtvim.sjtv.help;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lcw.library.imagepicker.ImagePicker;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.community.adapter.PicGridAdapter;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.PublishHelper;
import com.ralnozo.sjtvim.sjtv.view.MyGridView;
import com.ralnozo.sjtvim.util.ImageLoader2;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.io.File;
import java.util.ArrayList;

public class PublishVideoActivity extends BaseActivity{
    private static String TAG = PublishVideoActivity.class.getSimpleName();

    private PicGridAdapter picAdapter;
    private ArrayList<String> picList = new ArrayList<>();
    /**
     * Static, so the value is shared by every instance of this screen; onCreate clears it, and
     * showPicGrid clears it again when the video preview is closed.
     */
    private static String videoPath;
    /**
     * Built once when the instance is constructed, before onCreate, from the latitude and
     * longitude static values reached through this class; later changes to them do not reach this
     * string. It is sent unchanged with either upload.
     */
    private String latLng = PublishVideoActivity.latitude + "," + PublishVideoActivity.longitude;
    private String location;

    /**
     * Selection state read by submit: 0 means nothing picked, 1 an image set in selectedPaths, 2 a
     * single video in videoPath. Only onActivityResult sets 1 or 2.
     */
    private static int mediaType;
    private LoadingDialog loadingDialog;

    @BindView(R.id.imgbtn_left)
    ImageView imgbtn_left;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.edt_msg)
    EditText edt_msg;
    @BindView(R.id.edt_name)
    EditText edt_name;
    @BindView(R.id.tv_phone)
    EditText tv_phone;

    @BindView(R.id.gv_pic)
    MyGridView gv_pic;

    @BindView(R.id.btn_tj)
    Button btn_tj;

    @BindView(R.id.tv_video)
    ImageView iv_video;

    @BindView(R.id.img_closed)
    ImageView img_closed;

    @BindView(R.id.tv_publish_msg_text_count)
    TextView tv_publish_msg_text_count;

    /**
     * Paths returned by the picker, null until the first result. The list is also passed back to
     * the picker as the preselection, and it is emptied once a video is chosen.
     */
    private ArrayList<String> selectedPaths = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_video);
        // Permissions are requested without waiting for the answer, and setup continues either
        // way.
        if (!CommonUtils.hasAllPermissions(PublishVideoActivity.this)) {
            NetworkUtil.requestPermissions(PublishVideoActivity.this, new String[]{
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
        }

        // Binding has to happen before initView and initData, because both use the annotated view
        // fields.
        ButterKnife.bind(this);

        loadingDialog = new LoadingDialog(this);

        // Reset because these fields are static and may still hold a selection from an earlier
        // instance.
        mediaType = 0;
        videoPath = null;

        initView();
        initData();
    }

    private void initView() {

        // The title comes from the launching intent's "title" extra, with a fixed fallback when
        // that extra is missing or empty.
        String title = getIntent().getStringExtra("title");

        if (TextUtils.isEmpty(title)) {
            title = "其他爆料";
        }
        tv_title.setText(title);
        edt_msg.setHint("请输入您要爆料的内容，10-500字之间");
        edt_name.setHint("求助人（请输入求助人姓名）");
        tv_phone.setHint("仅工作人员可见");
        // The phone field is passed to CommonUtils.limitTextLength with a length of 11.
        CommonUtils.limitTextLength(tv_phone, 11);

        edt_msg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the 500 limit; for example, 37 characters gives
                // "37/500字". submit checks only the lower bound of 10.
                tv_publish_msg_text_count.setText(s.length() + "/" + "500字");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Any cell in the grid opens the picker, whatever its position.
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openImagePicker();
            }
        });
    }
    private void initData() {
        picAdapter = new PicGridAdapter(this, picList);
        gv_pic.setAdapter(picAdapter);
        location = getLocationAddress();
        // An empty address and the literal string checked here both fall back to a fixed city
        // name, and that value is what submit sends as the location.
        if (TextUtils.isEmpty(location) || TextUtils.equals(location, "nullnullnullnull")) {
            location = "沈阳市";
        }
        // When a user is logged in, the phone field is pre-filled from the login data; it can
        // still be edited before submitting.
        if (AppState.loginInfo != null) {
            String phoneNumber = AppState.loginInfo.getData().getPhone();
            tv_phone.setText(phoneNumber);
        }

    }
    @OnClick({R.id.btn_tj, R.id.imgbtn_left, R.id.tv_video,R.id.img_closed})
    public void onViewClicked(View view) {
        // The cases match the four views bound for clicks in the view binding; any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.imgbtn_left:
                finish();
                break;
            case R.id.btn_tj:
                submit();
                break;
            case R.id.tv_video:
                openVideo();
                break;
            case R.id.img_closed:
                showPicGrid();
                break;

        }
    }

    private void openVideo() {
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        it.putExtra("oneshot", 0);
        it.putExtra("configchange", 0);
        Uri uri = Uri.fromFile(new File(videoPath));
        it.setDataAndType(uri, "video/*");
        startActivity(it);
    }

    /**
     * Undoes the video preview by showing the grid and hiding the preview and its close button.
     * mediaType and videoPath are reset to nothing picked.
     */
    private void showPicGrid() {
        // The image adapter was last updated with the emptied selectedPaths when the video was
        // chosen, so the grid shown here starts from that empty list.
        mediaType = 0;
        videoPath = null;
        gv_pic.setVisibility(View.VISIBLE);
        iv_video.setVisibility(View.GONE);
        img_closed.setVisibility(View.GONE);
    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // Request code 1 is the one onActivityResult matches. Up to nine items may be picked, with
        // camera and videos allowed, and the previous selection is passed in so it shows as
        // already chosen.
        ImagePicker.getInstance()
                .setTitle("选择图片或视频")
                .showCamera(true)
                .showImage(true)
                .showVideo(true)
                .filterGif(false)
                .setMaxCount(9)
                .setSingleType(true)
                .setImagePaths(selectedPaths)
                .setImageLoader(new ImageLoader2())
                .start(this, 1);
    }

    /**
     * Checks run in order and stop at the first failure with a toast: content shorter than 10
     * characters, an empty phone, nothing picked, an empty image list, or an empty video path.
     * Both media types then upload to the same endpoint with the same form values.
     */
    private void submit() {
        String userName = edt_name.getText().toString();
        String content = edt_msg.getText().toString();
        String phone = tv_phone.getText().toString();
        if (content.length() < 10) {
            Toast.makeText(PublishVideoActivity.this, "\u8bf7\u8f93\u5165\u5927\u4e8e10\u5b57\u5185\u5bb9", Toast.LENGTH_SHORT).show();
            return;
        }
        if (CommonUtils.isEmptyString(phone)) {
            Toast.makeText(PublishVideoActivity.this, "\u8bf7\u586b\u5199\u7206\u6599\u4eba\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaType == 0) {
            Toast.makeText(PublishVideoActivity.this, "\u8bf7\u9009\u62e9\u56fe\u7247\u6216\u8005\u89c6\u9891", Toast.LENGTH_SHORT).show();
            return;
        } else{
                if(mediaType == 1){
                    if(selectedPaths != null && selectedPaths.size() == 0){
                        Toast.makeText(PublishVideoActivity.this, "\u8bf7\u9009\u62e9\u56fe\u7247\u6216\u8005\u89c6\u9891", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }else if(mediaType == 2){
                    if(CommonUtils.isEmptyString(videoPath)){
                        Toast.makeText(PublishVideoActivity.this, "\u8bf7\u9009\u62e9\u56fe\u7247\u6216\u8005\u89c6\u9891 ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
        }


        if(mediaType == 1){
            try {
                // Images use the typed variant, which takes two extra trailing arguments beyond
                // those of the video call.
                PublishHelper.submitTypedImagePost(PublishVideoActivity.this, "Advert/addinfomation", "6", "2", userName, content, latLng
                        , location, selectedPaths, phone, "0", "");
            } catch (Exception e) {
                // An exception thrown while starting the upload is only logged, and the user gets
                // no message.
                e.printStackTrace();
            }
        }else if(mediaType == 2){
            try {
                // The video call takes a list, so the single path is wrapped in a one-element
                // list.
                ArrayList<String> video = new ArrayList<>();
                video.add(videoPath);
                PublishHelper.submitImagePost(PublishVideoActivity.this, "Advert/addinfomation", "6", "2", userName, content, latLng
                        , location, video, phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 接收ImagePicker会传回的图片地址，可直接调用适配器
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's request code 1 with RESULT_OK is handled, so a cancelled pick leaves
        // the previous selection as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // 获取选择器返回的数据
            selectedPaths = data.getStringArrayListExtra("selectItems");

            //文件路径
            if (!TextUtils.isEmpty(selectedPaths.get(0)) && selectedPaths.get(0).length() >= 3) {
                String firstPath = selectedPaths.get(0);
                // The type is judged from the last three characters of the first path only.
                // "/sdcard/a.mp4" gives "mp4" and becomes a video, while "/sdcard/b.jpg" gives
                // "jpg" and becomes images. The match is case-sensitive, so "A.MP4" takes the
                // image branch.
                String extension = firstPath.substring(firstPath.length() - 3, firstPath.length());
                if (extension.equals("mp4")) {
                    iv_video.setImageBitmap(getVideoThumbnail(selectedPaths.get(0)));
                    // The video path is kept separately. Then selectedPaths is emptied and pushed
                    // to the adapter, so the grid and the next picker launch both start with no
                    // selection.
                    videoPath  = selectedPaths.get(0);
                    gv_pic.setVisibility(View.GONE);
                    iv_video.setVisibility(View.VISIBLE);
                    img_closed.setVisibility(View.VISIBLE);
                    mediaType = 2;
                    if(selectedPaths!= null && selectedPaths.size()>0){
                        selectedPaths.clear();
                        picAdapter.updateData(selectedPaths);
                    }
                } else {
                    // 拼接选中的图片路径
                    StringBuilder sb = new StringBuilder();
                    sb.append("当前选中图片路径：\n\n");
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        sb.append(selectedPaths.get(i) + "\n\n");
                    }
                    // In the image branch, the whole returned list becomes the grid content and
                    // mediaType becomes 1. An earlier videoPath stays as it is, but submit no
                    // longer uses it because it branches on mediaType.
                    picAdapter.updateData(selectedPaths);
                    gv_pic.setVisibility(View.VISIBLE);
                    iv_video.setVisibility(View.GONE);
                    img_closed.setVisibility(View.GONE);
                    mediaType = 1;
                }

            }

        }
    }
    /**
     * 获取视频缩略图
     */
    public Bitmap getVideoThumbnail(String url) {
        // Returns null when setting the data source or extracting the frame fails, because both
        // exceptions are caught and only logged; the caller passes that value straight to
        // setImageBitmap.
        Bitmap bitmap = null;
        // 获得一个MediaMetadataRetriever对象
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // 根据文件路径设置数据源
            retriever.setDataSource(url);
            //获取第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // The retriever is released in every case, including after a failed setDataSource.
            try {
                retriever.release();
            } catch (Exception e) {
                // Ignore failures while cleaning up.
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}

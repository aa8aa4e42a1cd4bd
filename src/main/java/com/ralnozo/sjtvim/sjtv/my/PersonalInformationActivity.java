/*
 * Shows the logged-in user's profile (avatar, nickname, gender, birthday, city, introduction) from
 * the shared AppState.loginInfo and lets the user edit each field. Nickname and introduction are
 * edited in EditMessageActivity, and its result only updates the on-screen text. Gender, birthday
 * and city come from a dialog or a picker and go through saveUserInfo, which posts encrypted
 * fields on a background thread and then, on success, updates loginInfo and its persisted JSON on
 * the UI thread. The avatar is picked or photographed, cropped, uploaded to object storage with
 * keys fetched from the server, and its URL is then posted back. onCreate must fill the labels
 * before building the birthday picker, because the picker reads its start date from the birthday
 * label.
 */
package com.ralnozo.sjtvim.sjtv.my;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.ApiClient;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.business.NameValuePair;
import com.ralnozo.sjtvim.personal.GenderSelectListener;
import com.ralnozo.sjtvim.sjtv.bean.Base_S_Bean;
import com.ralnozo.sjtvim.sjtv.bean.ModityImgBean;
import com.ralnozo.sjtvim.sjtv.bean.ReponseGetOssTokenBean;
import com.ralnozo.sjtvim.sjtv.share.GenderSelectDialog;
import com.ralnozo.sjtvim.sjtv.util.AppState;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;
import com.ralnozo.sjtvim.sjtv.util.DesCipher;
import com.ralnozo.sjtvim.sjtv.util.GsonUtil;
import com.ralnozo.sjtvim.sjtv.util.ImageCrop;
import com.ralnozo.sjtvim.sjtv.util.ImagePicker;
import com.ralnozo.sjtvim.sjtv.util.LoadingDialog;
import com.ralnozo.sjtvim.sjtv.util.OssUploader;
import com.ralnozo.sjtvim.sjtv.util.PrefsUtil;
import com.ralnozo.sjtvim.sjtv.community.activity.ShowPhotoActivity;
import com.ralnozo.sjtvim.sjtv.user.LoginActivity;
import com.ralnozo.sjtvim.sjtv.view.RoundImageView;
import com.ralnozo.sjtvim.util.ImageLoaderUtils;
import com.ralnozo.sjtvim.util.NetworkUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

// 个人信息
public class PersonalInformationActivity extends BaseActivity implements GenderSelectListener {
    private ImageButton leftButton, rightButton; // 顶部返回/添加
    private TextView titleText; // 顶部标题

    private RoundImageView headImage; // 头像
    private RelativeLayout headLayout, nameLayout, sexLayout, birthdayLayout, addressLayout, messageLayout;
    private TextView nameText, sexText, birthdayText, addressText, introduceText;

    private LoadingDialog loadingDialog;

    // 编辑昵称/简介
    private final int editNameRequestCode = 20001;
    /**
     * Both edit request codes are also sent as the "type" extra to EditMessageActivity, and
     * onActivityResult switches on them, so they must stay distinct from the image codes 160, 161
     * and 162.
     */
    private final int editIntroRequestCode = 20002;
    private final int permissionRequestCode = 1001;
    /**
     * A value of 1 is shown as 女 and any other value as 男, so the default 0 displays as 男 until
     * loginInfo supplies a gender.
     */
    private int gender = 0;
    private TimePickerView datePicker; // 生日
    private OptionsPickerView addressPicker;
    /**
     * Handed to ImagePicker as the camera output target; the cropped result is written to a
     * separate, freshly named photoFile.
     */
    private File photoTempFile = new File(AppState.storagePath + "photo.jpg");// 固定路径,先拍摄照片再从临时文件中取出拍摄的图片
    /**
     * Rebuilt from the current millisecond time on every crop; uploadHeadImage finds the file only
     * through photoFileName, so a crop must have set it first.
     */
    private File photoFile; // 自定义选择照片名称后的照片
    private Uri photoUri;
    /**
     * Requested together from loadUserInfo whenever CommonUtils.hasAllPermissions reports that
     * something is missing.
     */
    private String[] permissions = new String[] {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private String photoFileName;// 形式如xxx.jpg的图片的名称
    /**
     * Recreated on every avatar upload; the success path calls cancelUpload on it once the server
     * has answered.
     */
    private OssUploader ossUploader; // 阿里云分布式文件储存

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        loadingDialog = new LoadingDialog(this);
        // Views must be bound before loadUserInfo writes into them.
        initViews();
        loadUserInfo();
        // Runs after loadUserInfo so that the birthday label already holds the stored date or "-"
        // when the picker parses it.
        initBirthdayPicker();
        initAddressPicker();
        // Listeners are attached last, because the birthday and address handlers call show on
        // pickers that must already exist.
        onClick();
    }

    // 初始化ui
    private void initViews() {
        leftButton = findViewById(R.id.imgbtn_left);
        titleText = findViewById(R.id.tv_title);
        rightButton = findViewById(R.id.imgbtn_right);
        headImage = findViewById(R.id.iv_head);
        headLayout = findViewById(R.id.rl_head);
        nameLayout = findViewById(R.id.rl_name);
        sexLayout = findViewById(R.id.rl_sex);
        birthdayLayout = findViewById(R.id.rl_birthday);
        addressLayout = findViewById(R.id.rl_address);
        messageLayout = findViewById(R.id.rl_message);
        nameText = findViewById(R.id.tv_name);
        sexText = findViewById(R.id.tv_sex);
        birthdayText = findViewById(R.id.tv_birthday);
        addressText = findViewById(R.id.tv_address);
        introduceText = findViewById(R.id.tv_introduce);

        titleText.setText("个人信息");
        // INVISIBLE hides the button but keeps its space in the title bar, so the title stays
        // where the layout puts it.
        rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Copies each profile field from AppState.loginInfo into its label and leaves every label
     * alone when nobody is logged in. It then requests the permission set if any is missing.
     */
    private void loadUserInfo() {
        if (AppState.loginInfo != null) {
            // 昵称
            nameText.setText(AppState.loginInfo.getData().getNickname());
            // 头像
            if (!CommonUtils.isEmptyString(AppState.loginInfo.getData().getHeadImg()))
                ImageLoaderUtils.loadImageWithPlaceholder(this, headImage, AppState.loginInfo.getData().getHeadImg(), R.mipmap.img_def_head, CommonUtils.dpToPxSigned(50, this), CommonUtils.dpToPxSigned(50, this));
            // 性别
            if (!TextUtils.isEmpty(AppState.loginInfo.getData().getGender()))
                gender = Integer.valueOf(AppState.loginInfo.getData().getGender());
            // When no gender is stored, gender keeps its earlier value, which is 0 on first load,
            // and the label shows 男.
            if (1 == gender) {
                sexText.setText("女");
            } else {
                sexText.setText("男");
            }
            // 生日
            birthdayText.setText("-");
            // "-" stays as the placeholder unless a birthday is stored; initBirthdayPicker later
            // parses whichever text ends up here.
            if (!CommonUtils.isEmptyString(AppState.loginInfo.getData().getBirthday())) {
                birthdayText.setText(AppState.loginInfo.getData().getBirthday());
            }
            // 简介
            if (!CommonUtils.isEmptyString(AppState.loginInfo.getData().getSignature())) {
                Log.e("---introduce---", AppState.loginInfo.getData().getSignature());
                introduceText.setText(AppState.loginInfo.getData().getSignature());
            }
            // 地址
            addressText.setText("-");
            // Same placeholder rule as the birthday: "-" unless an address is stored.
            if (!CommonUtils.isEmptyString(AppState.loginInfo.getData().getAddress())) {
                addressText.setText(AppState.loginInfo.getData().getAddress());
            }
        }

        // 检测是否已具有权限
        boolean arePermissionsGranted = CommonUtils.hasAllPermissions(this);
        // The check runs whether or not a user is logged in.
        if (!arePermissionsGranted) {
            NetworkUtil.requestPermissions(this, permissions);
        }
    }

    // 事件点击
    private void onClick() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 头像
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed temp file and two request codes. 160 comes back with a gallery
                // Uri in the result data, and 161 comes back after the camera has written to the
                // file, without data.
                ImagePicker.showImagePicker(PersonalInformationActivity.this, photoTempFile, 160, 161);
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh check of the login state decides between showing the current avatar full
                // screen (URL plus "from" = 2) and sending the user to log in.
                if (CommonUtils.loadLoginInfo(PersonalInformationActivity.this)) {
                    Intent intent = new Intent(PersonalInformationActivity.this, ShowPhotoActivity.class);
                    intent.putExtra("img", AppState.loginInfo.getData().getHeadImg());
                    intent.putExtra("from", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PersonalInformationActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 昵称
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty nickname is sent as "-" so the editor always receives a non-empty
                // starting string.
                String nickname = nameText.getText().toString();
                if (CommonUtils.isEmptyString(nickname)) {
                    nickname = "-";
                }
                Intent intent = new Intent(PersonalInformationActivity.this, EditMessageActivity.class);
                intent.putExtra("title", "用户名");
                intent.putExtra("string", nickname);
                intent.putExtra("type", editNameRequestCode);
                // The edited text comes back in the "string" extra and is handled by the
                // editNameRequestCode branch of onActivityResult.
                startActivityForResult(intent, editNameRequestCode);
            }
        });
        // 性别
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The dialog receives the current gender and this activity as its listener, so
                    // the choice arrives in onGenderSelected; any failure building or showing it
                    // is only printed.
                    new GenderSelectDialog(PersonalInformationActivity.this, gender, PersonalInformationActivity.this).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // 生日
        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // datePicker was built during onCreate with the birthday read at that time, so its
                // initial date does not follow later label changes.
                datePicker.show();
            }
        });
        // 地址
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressPicker.show();
            }
        });
        // 简介
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String introduction = introduceText.getText().toString();
                Intent intent = new Intent(PersonalInformationActivity.this, EditMessageActivity.class);
                // Same "-" placeholder rule as the nickname editor.
                if (CommonUtils.isEmptyString(introduction)) {
                    introduction = "-";
                }
                intent.putExtra("title", "简介");
                intent.putExtra("string", introduction);
                intent.putExtra("type", editIntroRequestCode);
                startActivityForResult(intent, editIntroRequestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on whether result data exists. The editor and gallery return data, while the
        // camera writes to a file and returns none. The crop code 162 is handled in both branches
        // because either case can occur.
        if (null != data) {
            switch (requestCode) {
                // Only the label changes here; no request is sent for the new nickname from this
                // activity.
                case editNameRequestCode: // 昵称
                    String nickname = data.getStringExtra("string");
                    nameText.setText(nickname);
                    break;
                case editIntroRequestCode: // 简介
                    String introduction = data.getStringExtra("string");
                    introduceText.setText(introduction);
                    break;
                // Gallery pick: builds a new output file, then crops the chosen image into it.
                case 160: // 从相册中选择图片后进行裁剪
                    if (CommonUtils.isExternalStorageMounted()) {
                        // The file name is the current time in milliseconds, so a clock value of
                        // 123 would produce "123.jpg" under AppState.storagePath.
                        photoFileName = System.currentTimeMillis() + ".jpg";
                        photoFile = new File(AppState.storagePath + photoFileName);
                        photoUri = Uri.fromFile(photoFile);
                        // The returned content Uri is resolved to a file path and re-parsed, so
                        // that the path can be wrapped again below.
                        Uri pictureUri = Uri.parse(ImageCrop.getPathFromUri(this, data.getData()));
                        Uri sourceUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sourceUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(pictureUri.getPath()));
                        } else {
                            sourceUri = pictureUri;
                        }
                        // Requests a 1:1 crop scaled to 480x480, written to photoUri and reported
                        // back under code 162.
                        ImageCrop.cropImage(this, sourceUri, photoUri, 1, 1, 480, 480, 162);
                    } else {
                        Toast.makeText(this, "设备没有SD卡!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 162: // 裁剪完成，上传头像
                    // When the crop returns data, the upload starts without checking the file
                    // size.
                    uploadHeadImage();
                    break;
            }
        } else {
            switch (requestCode) {
                case 161: // 拍照完成后进行裁剪
                    // A cancelled camera returns a result other than RESULT_OK and no data, so
                    // nothing is cropped.
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    photoFileName = System.currentTimeMillis() + ".jpg";
                    photoFile = new File(AppState.storagePath + photoFileName);
                    photoUri = Uri.fromFile(photoFile);
                    // The crop source is ImagePicker.photoUri, the Uri that ImagePicker set when
                    // it launched the camera.
                    ImageCrop.cropImage(this, ImagePicker.photoUri, photoUri, 1, 1, 480, 480, 162);
                    break;
                case 162: // 裁剪完成，文件不为空时上传头像
                    File fileJpg = new File(AppState.storagePath + photoFileName);
                    // File.length() returns 0 for a missing file as well as an empty one, so the
                    // upload starts only if the crop actually wrote bytes.
                    if (fileJpg.length() > 0) {
                        uploadHeadImage();
                    }
                    break;
            }
        }
    }

    // 上传头像
    public void uploadHeadImage() {
        // 上传头像
        final ArrayList<String> filePaths = new ArrayList<>();
        // The success callback is defined first but runs last. The flow is: fetch keys, upload the
        // file, then post the returned image URL to User/ModityImg.
        OssUploader.OssUploadCallback ossCallback = new OssUploader.OssUploadCallback() {
            @Override
            public void ossSuccess(final String fileName, final String imgUrl, final String fileUrl) {
                // The API call is blocking, so it runs on its own thread and only touches views
                // through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String responseJson;
                        final Base_S_Bean baseBean;
                        List<NameValuePair> pairs = new ArrayList<>();
                        try {
                            // Credentials are DES-encrypted. An exception here is only printed,
                            // and the request still goes out with whatever pairs were added before
                            // it.
                            pairs.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                            pairs.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                            pairs.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Unlike the other fields, the image URL is sent as plain text.
                        pairs.add(new NameValuePair("imgs", imgUrl));
                        responseJson = ApiClient.postApi("User/ModityImg", pairs);
                        baseBean = GsonUtil.fromJson(responseJson, Base_S_Bean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same response is parsed twice: Base_S_Bean supplies the code
                                // and message, and ModityImgBean supplies the new avatar URL in
                                // its data.
                                ModityImgBean modityImgBean = GsonUtil.fromJson(responseJson, ModityImgBean.class);
                                // A code of 10000 counts as success. The URL is stored in
                                // loginInfo, the whole loginInfo is saved as JSON under
                                // "user_info_json", and the avatar view is reloaded.
                                if (baseBean != null && 10000 == baseBean.getCode()) {
                                    AppState.loginInfo.getData().setHeadImg(modityImgBean.getData());
                                    PrefsUtil.saveUserPref(PersonalInformationActivity.this, "user_info_json", GsonUtil.toJson(AppState.loginInfo));
                                    ImageLoaderUtils.loadTransformedImage(PersonalInformationActivity.this, headImage, modityImgBean.getData(), R.mipmap.img_def_head);
                                } else if (baseBean != null) {
                                    Toast.makeText(PersonalInformationActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                                // Runs on every outcome of the server response, including when the
                                // response could not be parsed.
                                ossUploader.cancelUpload();
                            }
                        });
                    }
                }).start();
            }
        };
        ossUploader = new OssUploader(ossCallback, "ADD", this);
        // Relies on photoFileName having been set by the crop flow in onActivityResult.
        filePaths.add(AppState.storagePath + photoFileName);
        ossUploader.fetchOssKeys(filePaths, new OssUploader.OssKeysCallback() {
            @Override
            public void ossGetKeys(ReponseGetOssTokenBean responseGetOssTokenBean) {
                // Uploads the single cropped file using the temporary key id, secret and security
                // token from the server response, with the endpoint and bucket name fixed in code.
                ossUploader.uploadFile("oss-cn-beijing.aliyuncs.com", responseGetOssTokenBean.getTokenmodel().getAccessKeyId(), responseGetOssTokenBean.getTokenmodel().getAccessKeySecret(), responseGetOssTokenBean.getTokenmodel().getSecurity(), "ysjlive", filePaths.get(0), 1, 0);
            }

            @Override
            public void ossGetKeysFailure() {
                // Only a toast is shown on a key failure; the upload is not retried.
                Toast.makeText(PersonalInformationActivity.this, "上传出现错误", Toast.LENGTH_SHORT).show();
            }
        });
    }

    // 修改性别
    @Override
    public void onGenderSelected(int gender) {
        // Updates the field, the label and the server in that order; for example, selecting 1
        // shows 女 and sends "1" with type 1.
        this.gender = gender;
        if (1 == gender) {
            sexText.setText("女");
        } else {
            sexText.setText("男");
        }
        saveUserInfo(1, gender + "");
    }

    // 选择出生日期(年月日)
    private void initBirthdayPicker() {
        // The current time is used as the upper end of the selectable range, so future birthdays
        // cannot be picked.
        Calendar selectedDate = Calendar.getInstance(); // 当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so month 0 is January.
        startDate.set(1950, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2019, 12, 31);

        // If the label holds "-" or unparsable text, the ParseException is only printed and the
        // picker opens on today's date.
        String birthdayString = birthdayText.getText().toString();
        Calendar birthdayCalendar = Calendar.getInstance();
        try {
            birthdayCalendar.setTime(CommonUtils.parseDate(birthdayString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        datePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The label changes at once; saveUserInfo then sends the same yyyy-MM-dd string
                // with type 2.
                birthdayText.setText(formatDate(date));
                saveUserInfo(2, formatDate(date));
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).
                setLabel("", "", "", "", "", "").
                setDate(birthdayCalendar).
                setRangDate(startDate, selectedDate).
                isDialog(true).
                build();

        // 设置弹框弹出位置与宽度
        Dialog dialog = datePicker.getDialog();
        if (dialog != null) {
            // Stretches the picker content to full width and anchors it to the bottom of the
            // dialog.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            datePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Slides the dialog in from the bottom and pins its window there.
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    // 生日
    private String formatDate(Date date) {
        // The yyyy-MM-dd pattern zero-pads month and day, which matches the text that
        // initBirthdayPicker parses back.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    // 修改地址(城市)
    private void initAddressPicker() {
        // A fixed list of 14 city names; the picker's first-level index maps straight into it.
        final List<String> cities = new ArrayList<>();
        cities.add("沈阳");
        cities.add("大连");
        cities.add("鞍山");
        cities.add("抚顺");
        cities.add("本溪");
        cities.add("丹东");
        cities.add("锦州");
        cities.add("营口");
        cities.add("阜新");
        cities.add("辽阳");
        cities.add("铁岭");
        cities.add("朝阳");
        cities.add("盘锦");
        cities.add("葫芦岛");

        addressPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = cities.get(options1);
                addressText.setText(tx);
                // Sent with type 3, which saveUserInfo treats as an address through its final else
                // branch.
                saveUserInfo(3, cities.get(options1));
            }
        }).
                setSubmitColor(getResources().getColor(R.color.color_D01717)).
                setSubmitText("确认").
                setCancelColor(getResources().getColor(R.color.color_777)).
                setCancelText("").
                setContentTextSize(20).
                setOutSideCancelable(true).
                isDialog(false).
                setLabels("", "", "").
                setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {//选中事件的监听
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                }).build();

        // The list was filled just above, so the picker always receives the 14 entries.
        if (cities.size() > 0) {
            addressPicker.setPicker(cities);
        }
    }

    // 保存用户信息(type:1修改性别,2修改生日,其他修改地址)
    private void saveUserInfo(int type, String value) {
        // Builds the request on a background thread. Every value is DES-encrypted, and "mark"
        // tells the server which field changed: gd for gender, bd for birthday, addr for anything
        // else.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> pairs = new ArrayList<>();
                try {
                    pairs.add(new NameValuePair("userid", DesCipher.encrypt(AppState.loginInfo.getData().getId() + "")));
                    pairs.add(new NameValuePair("token", DesCipher.encrypt(AppState.loginInfo.getData().getToken())));
                    pairs.add(new NameValuePair("isPhone", DesCipher.encrypt("1")));
                    pairs.add(new NameValuePair("old", DesCipher.encrypt("1")));
                    // Type 1 is gender, type 2 is birthday, and any other type, including the 3
                    // that the address picker uses, is address.
                    if (1 == type) {
                        pairs.add(new NameValuePair("gender", DesCipher.encrypt(value)));
                        pairs.add(new NameValuePair("mark", DesCipher.encrypt("gd")));    // 'bd'生日 'gd'性别
                    } else if (2 == type) {
                        pairs.add(new NameValuePair("birthday", DesCipher.encrypt(value)));
                        pairs.add(new NameValuePair("mark", DesCipher.encrypt("bd")));
                    } else {
                        pairs.add(new NameValuePair("address", DesCipher.encrypt(value)));
                        pairs.add(new NameValuePair("mark", DesCipher.encrypt("addr")));
                    }
                    final String responseStr = ApiClient.postApi("User/BackMessage", pairs);
                    final Base_S_Bean bean = GsonUtil.fromJson(responseStr, Base_S_Bean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hidden on every path, including the exception handler below.
                            loadingDialog.hideLoading();
                            // Only a 10000 code updates the matching field in loginInfo and
                            // re-persists it. A response that cannot be parsed (null bean) ends
                            // without any message.
                            if (bean != null && 10000 == bean.getCode()) {
                                if (1 == type) {
                                    AppState.loginInfo.getData().setGender(value);
                                } else if (2 == type) {
                                    AppState.loginInfo.getData().setBirthday(value);
                                } else {
                                    AppState.loginInfo.getData().setAddress(value);
                                }

                                // 更新本地登陆数据信息
                                PrefsUtil.saveUserPref(PersonalInformationActivity.this, "user_info_json", GsonUtil.toJson(AppState.loginInfo));
                            } else if (bean != null) {
                                Toast.makeText(PersonalInformationActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, whether from encryption or from the request itself, shows
                    // "保存失败" on the UI thread.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.hideLoading();
                            Toast.makeText(PersonalInformationActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}

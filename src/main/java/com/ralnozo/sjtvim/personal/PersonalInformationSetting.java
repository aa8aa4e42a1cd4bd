/*
 * Lets the current user view and edit their profile: head photo, nickname, gender, signature and
 * the hide (invisible) state. initViews loads one UserInfo from AccountManager, and every listener
 * reads that shared object. Nickname and signature edits come back through onActivityResult, and
 * gender comes back through GenderDialog. All three go through submitProfileField, which updates
 * userInfo and the view only after the server accepts the change. A new photo goes from the
 * gallery pick to saveHeadPhoto, which writes one fixed file named in photoPath, then through an
 * optional crop that overwrites that file, and is then displayed and uploaded. The hide state is
 * fetched on create and flips only on a successful server answer.
 */
package com.ralnozo.sjtvim.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.utils.AppPaths;
import com.ralnozo.sdk.utils.FileUtil;
import com.ralnozo.sdk.utils.MediaDownloadListener;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdk.utils.UriUtil;
import com.ralnozo.sdkjar.chat.ImageLoader2;
import com.ralnozo.sdkjar.model.ContentItem;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.business.BaseActivity;
import com.ralnozo.sjtvim.sjtv.view.GalleryActivity;
import com.ralnozo.sjtvim.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 个人资料编辑页
 */
public class PersonalInformationSetting extends BaseActivity {

    private ImageView backButton;
    private RelativeLayout photoLayout;
    private ImageView headPhotoView;
    private TextView nicknameView;
    private TextView genderView;
    private TextView signatureView;
    private RelativeLayout hideLayout;
    private ImageView hideImage;
    private ImageLoader2 imageLoader;
    /**
     * Last hide state reported by the server. It stays false until loadHideState's callback sets
     * it, and each successful toggle flips it.
     */
    private boolean hideEnabled;
    /**
     * Profile of the current account, set once in initViews. The listeners read it, and
     * submitProfileField's success callback writes edited values back into it.
     */
    private UserInfo userInfo;

    private final int REQUEST_FIRST = 1;
    /**
     * Request codes that onActivityResult dispatches on for the gallery pick and the crop
     * activity.
     */
    private final int REQUEST_PICK_PHOTO = 2;
    private final int REQUEST_CROP = 3;

    /**
     * Field selectors for submitProfileField. The nickname and signature values are also used as
     * startActivityForResult request codes, so they must stay distinct from the REQUEST_ codes.
     */
    private final int FIELD_GENDER = 10;
    private final int FIELD_NICKNAME = 11;
    private final int FIELD_SIGNATURE = 12;

    /**
     * Opens GenderDialog with the stored gender preselected; the chosen value arrives in
     * genderChangeListener.
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                new GenderDialog(PersonalInformationSetting.this, userInfo.getGender(), genderChangeListener).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private GenderSelectListener genderChangeListener = new GenderSelectListener() {
        @Override
        public void onGenderSelected(int gender) {
            try {
                // The int is sent as its decimal text, e.g. 1 becomes "1", which onSuccess parses
                // back with Integer.valueOf.
                submitProfileField(FIELD_GENDER, "" + gender);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives the head photo whose download initViews starts when no cached thumbnail exists.
     * Only show does work here; the other callbacks are empty.
     */
    private MediaDownloadListener headPhotoCallback = new MediaDownloadListener() {
        @Override
        public void show(ImageView imageView, String thumbPath) {
            try {
                // The new thumbnail is kept and shown only if AppPaths confirms it is the cached
                // copy of the current head image URL. The tag is set before display so that
                // imageLoadCallback accepts the result.
                if (AppPaths.isCached(userInfo.getHeadImgUrl(), thumbPath)) {
                    userInfo.setHeadImgThumb(thumbPath);
                    imageView.setTag(thumbPath);
                    imageLoader.display(imageView, "", thumbPath, imageLoadCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadVideoFinished(String arg0, ImageView arg1) {

        }

        @Override
        public void play(String arg0) {

        }

        @Override
        public void downloadFileFinished(String arg0) {

        }

        @Override
        public void downloadHeadPhotoFinished(ImageView arg0, String arg1) {

        }
    };

    /**
     * Guards against stale loads: the bitmap is applied only when the path passed as tags[0] still
     * equals the view's tag. Callers must therefore set the tag to the same path before calling
     * display.
     */
    private ImageLoader2.LoadCallback imageLoadCallback = new ImageLoader2.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... tags) {
            if (view != null && bitmap != null) {
                String url = (String) tags[0];
                if (url != null && url.equals((String) view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    };

    /**
     * 选择的新头像路径
     */
    private String photoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_information_setting);
        // initViews must run first, because it binds hideImage and sets userInfo, which the hide
        // callback and every listener use.
        initViews();

        //获取当前隐身状态
        loadHideState();
    }

    /**
     * 获取当前隐身状态
     */
    private void loadHideState() {
        // The result is applied inside runOnUiThread, so the field write and the background change
        // happen on the UI thread whatever thread OtherUtil calls back on.
        OtherUtil.getInstance(this).getHideState(new OtherUtil.HideStateCallback() {

            @Override
            public void onResult(final boolean enabled) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            hideEnabled = enabled;
                            if (hideEnabled) {
                                hideImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_on);
                            } else {
                                hideImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_off);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("CutPasteId")
    private void initViews() {
        // 返回按钮
        backButton = (ImageView) findViewById(R.id.left_bnt);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // Picking from the gallery starts the photo flow; the chosen image comes back under
        // REQUEST_PICK_PHOTO.
        photoLayout = (RelativeLayout) findViewById(R.id.personal_information_photo_relativelayout);
        photoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 调用系统图库
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }

        });

        // 头像
        headPhotoView = (ImageView) findViewById(R.id.personal_main_headphoto);
        try {
            imageLoader = new ImageLoader2(this);
            // userInfo is assigned inside this try, and every listener below dereferences it.
            userInfo = AccountManager.getCurrentUser();
            // A stored thumbnail is shown directly only when it is the cached copy of the current
            // URL. Otherwise the default image stays up while the photo downloads, and
            // headPhotoCallback swaps it in.
            if (!TextUtils.isEmpty(userInfo.getHeadImgThumb()) && AppPaths.isCached(userInfo.getHeadImgUrl(), userInfo.getHeadImgThumb())) {
                headPhotoView.setTag(userInfo.getHeadImgThumb());
                imageLoader.display(headPhotoView, "", userInfo.getHeadImgThumb(), imageLoadCallback);
            } else {
                headPhotoView.setImageResource(R.drawable.touxiang);
                AppPaths.downloadHeadPhoto(headPhotoView, userInfo.getHeadImgUrl(), headPhotoCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        headPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no local thumbnail there is nothing to preview, so the tap is ignored.
                    if (TextUtils.isEmpty(userInfo.getHeadImgThumb())) {
                        return;
                    }
                    ContentItem temp = new ContentItem();
                    temp.setState(2);
                    temp.setCoverUrl(userInfo.getHeadImgUrl());
                    temp.setThumbnail(userInfo.getHeadImgThumb());
                    // The item is handed over through GalleryActivity's static field, so it must
                    // be set before the activity starts. The position is passed as the string "1".
                    GalleryActivity.contentItem = temp;
                    Intent gallery = new Intent(PersonalInformationSetting.this, GalleryActivity.class);
                    gallery.putExtra("position", "1");
                    startActivity(gallery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 昵称
        nicknameView = (TextView) findViewById(R.id.personal_information_nickname_textview);
        // An empty nickname leaves the layout's default text in place.
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            nicknameView.setText(userInfo.getNickName());
        }

        nicknameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the current text and a title. Its "result" extra is
                // read back in onActivityResult under FIELD_NICKNAME.
                Intent intent = new Intent(PersonalInformationSetting.this, PersonalInformationChange.class);
                intent.putExtra("content", userInfo.getNickName());
                intent.putExtra("title", "更改名称");
                startActivityForResult(intent, FIELD_NICKNAME);
            }
        });

        // 性别
        genderView = (TextView) findViewById(R.id.personal_information_gender_textview);
        // Needs genderView bound just above; shows the label for the stored gender code.
        updateGenderText();

        genderView.setOnClickListener(genderClickListener);

        // 个性签名
        signatureView = (TextView) findViewById(R.id.personal_information_signature_textview);
        if (!TextUtils.isEmpty(userInfo.getSignature())) {
            signatureView.setText(userInfo.getSignature());
        }
        signatureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonalInformationSetting.this, PersonalInformationChange.class);
                intent.putExtra("content", userInfo.getSignature());
                intent.putExtra("title", "个人签名");
                startActivityForResult(intent, FIELD_SIGNATURE);
            }
        });

        // 隐身设置
        hideLayout = (RelativeLayout) findViewById(R.id.personal_information_hide_relayoutlayout);
        hideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new flag is sent and the local flag flips when the callback reports success.
                // hideImage is bound at the end of initViews, before any click can reach here.
                OtherUtil.getInstance(getApplicationContext()).setHideState(!hideEnabled, new OtherUtil.HideStateCallback() {

                    @Override
                    public void onResult(final boolean apiResult) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    if (!apiResult) {
                                        return;
                                    }
                                    hideEnabled = !hideEnabled;
                                    if (hideEnabled) {
                                        hideImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_on);
                                    } else {
                                        hideImage.setBackgroundResource(R.drawable.personal_main_setting_voice_image_off);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        hideImage = (ImageView) findViewById(R.id.personal_main_setting_hide_image);
    }

    /**
     * Maps the gender code to its label: 0 shows the female label, 1 the male label, and any other
     * value blanks the text.
     */
    private void updateGenderText() {
        switch (userInfo.getGender()) {
            case 0:
                genderView.setText("女");
                break;
            case 1:
                genderView.setText("男");
                break;
            default:
                genderView.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every non-OK result is dropped, so a cancelled crop leaves the earlier photo displayed
        // and nothing is uploaded.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_PHOTO:
                try {
                    handlePickedImage(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REQUEST_CROP:
                try {
                    showCroppedImage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FIELD_NICKNAME:
                try {
                    // The edited text comes back in the "result" extra and is sent as is; the view
                    // changes only after the server accepts it.
                    submitProfileField(FIELD_NICKNAME, data.getStringExtra("result"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FIELD_SIGNATURE:
                try {
                    submitProfileField(FIELD_SIGNATURE, data.getStringExtra("result"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 保存选择的图片；小米机型直接显示并上传，其他机型先进入裁剪
     */
    private void handlePickedImage(Intent data) {
        // saveHeadPhoto writes the picked image to the fixed head-photo file, stores that path in
        // photoPath, and clears photoPath when it catches an exception. An empty path ends the
        // flow here.
        try {
            saveHeadPhoto(data);
            if (TextUtils.isEmpty(photoPath)) {
                return;
            }
            // On devices reporting this manufacturer, the saved file is shown and uploaded at once
            // with no crop step. On every other device it goes to the system crop activity.
            if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                headPhotoView.setImageBitmap(bitmap);
                uploadHeadPhoto();
            } else {
                Uri pickPictureUri = Uri.parse("file://" + photoPath);

                if (TextUtils.isEmpty(photoPath)) {
                    return;
                }
                // Requests a 1:1 crop scaled to 200x200 JPEG, written back over the same file
                // through EXTRA_OUTPUT. showCroppedImage then reads the file at photoPath, not the
                // returned data.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(pickPictureUri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                intent.putExtra("return-data", true);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pickPictureUri);
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true); // no face detection
                startActivityForResult(intent, REQUEST_CROP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the head-photo file at AppPaths.headPhotoDir + "headPhoto.jpg1" and records it in
     * photoPath. Except on the one manufacturer, it first resolves a filesystem path from the Uri
     * (content query, then file path, then UriUtil) and copies a non-empty file as is. Otherwise
     * it decodes the Uri stream, downsamples it and re-encodes it as JPEG, lowering quality until
     * the result fits 50 KB or quality reaches 0. Any caught exception resets photoPath to empty.
     */
    private void saveHeadPhoto(Intent data) {
        try {
            String picturePath = "";
            if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                if (data != null) {
                    Uri fileUri = data.getData();
                    // A non-empty authority marks a content Uri, which is resolved through the
                    // DATA column; a Uri without an authority is treated as a file path.
                    if (!TextUtils.isEmpty(fileUri.getAuthority())) {
                        // 以contentprovider形式返回的URI
                        Cursor cursor = getContentResolver().query(fileUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        // With no cursor, the method returns without touching photoPath.
                        if (null == cursor) {
                            return;
                        }
                        try {
                            cursor.moveToFirst();
                            picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        } finally {
                            cursor.close();
                        }
                    } else {
                        // 以file形式返回的URI
                        picturePath = fileUri.getPath();
                    }
                    // 仍未取到路径时，再从Uri解析
                    if (TextUtils.isEmpty(picturePath)) {
                        picturePath = UriUtil.getPath(this, fileUri);
                    }
                }

                File sdCardFilePath = new File(picturePath);
                long fileSize = FileUtil.getFileSize(sdCardFilePath);

                // 文件存在时直接复制到头像路径
                if (fileSize > 0) {
                    photoPath = AppPaths.headPhotoDir + "headPhoto.jpg1";
                    FileUtils.copyFile(picturePath, photoPath);
                    return;
                }
            }
            // 否则从Uri读取图片，压缩为JPEG后保存到头像路径
            Uri originalUri = data.getData();
            InputStream input = getContentResolver().openInputStream(originalUri);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            // The first pass decodes only the dimensions, so the stream has to be opened again for
            // the real decode.
            onlyBoundsOptions.inJustDecodeBounds = true;// 先取得大小
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
            input.close();

            int be = 1;//default 不缩放
            // The sample factor is the long side divided by 500, truncated. A 1920x1080 image
            // gives 1920/500 = 3.84, so 3. An image with equal sides, or with a long side of 500
            // or less, keeps a factor of 1.
            if (onlyBoundsOptions.outWidth > onlyBoundsOptions.outHeight && onlyBoundsOptions.outWidth > 500) {
                be = (int) (onlyBoundsOptions.outWidth / (float) 500);
            } else if (onlyBoundsOptions.outWidth < onlyBoundsOptions.outHeight && onlyBoundsOptions.outHeight > 500) {
                be = (int) (onlyBoundsOptions.outHeight / (float) 500);
            }
            if (be <= 0) {
                be = 1;
            }
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = be;// 采样
            input = getContentResolver().openInputStream(originalUri);// 再进入一次获得bp

            Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
            input.close();

            photoPath = AppPaths.headPhotoDir + "headPhoto.jpg1";
            // Creates the head-photo directory, taken as everything before the last slash, before
            // the file is written.
            String path = photoPath.substring(0, photoPath.lastIndexOf('/'));
            File file = new File(path);
            file.mkdirs();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Starts at quality 100, then retries at 90, 80 and so on down to 0 while the output
            // exceeds 50 KB; integer division means anything under 52224 bytes passes. After the
            // quality-0 attempt, options becomes -10 and the loop ends, keeping that last buffer
            // even if it is still larger.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 90;
            while (baos.toByteArray().length / 1024 > 50) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
                if (options < 0) {
                    break;
                }
            }

            FileOutputStream itemStream = null;
            try {
                itemStream = new FileOutputStream(photoPath);
                itemStream.write(baos.toByteArray());
                // The bitmap is recycled once its bytes are written. The stream is flushed and
                // closed in finally even when the write fails.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (itemStream != null) {
                    try {
                        itemStream.flush();
                        itemStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An empty photoPath tells handlePickedImage to stop.
            photoPath = "";
        }
    }

    /**
     * 显示头像，并上传至服务器
     */
    private void showCroppedImage() {
        // Reads the crop result from the file at photoPath, which is the same file the crop intent
        // was told to overwrite.
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        headPhotoView.setImageBitmap(bitmap);
        uploadHeadPhoto();
    }

    private void uploadHeadPhoto() {
        // Uploads whatever file is at photoPath; the head-image fields in userInfo are not changed
        // here.
        OtherUtil.getInstance(this).uploadHeadPhoto(photoPath);
    }

    /**
     * Sends one profile field as a query fragment, e.g. gender 1 gives "&gender=1". The value is
     * first percent-encoded with Uri.encode, so spaces or non-ASCII text in a nickname are
     * escaped, and an unknown field sends an empty fragment. Only on success is the unencoded
     * value stored in userInfo and shown.
     */
    private void submitProfileField(final int field, final String value) {
        String encodedData = Uri.encode(value);
        String url = "";
        switch (field) {
            case FIELD_GENDER:
                url = "&gender=" + encodedData;
                break;
            case FIELD_NICKNAME:
                url = "&nickname=" + encodedData;
                break;
            case FIELD_SIGNATURE:
                url = "&Signature=" + encodedData;
                break;
        }
        OtherUtil.getInstance(this).updateUserInfo(url, new OtherUtil.Callback() {
            @Override
            public void onSuccess() {
                switch (field) {
                    case FIELD_GENDER:
                        // Gender was sent as its decimal text, so it is parsed back to the int
                        // code before the label is refreshed.
                        userInfo.setGender(Integer.valueOf(value));
                        updateGenderText();
                        break;
                    case FIELD_NICKNAME:
                        userInfo.setNickName(value);
                        nicknameView.setText(userInfo.getNickName());
                        break;
                    case FIELD_SIGNATURE:
                        userInfo.setSignature(value);
                        signatureView.setText(userInfo.getSignature());
                        break;
                }
            }
        });
    }

}

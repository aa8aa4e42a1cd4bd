package com.ralnozo.sjtvim.sjtv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.ralnozo.sjtvim.R;

import java.io.File;

public class ImagePicker {

    public static Uri photoUri;

    public static void showImagePicker(final Activity activity,
                                       final File photoFile,
                                       final int REQUEST_CODE_ALBUM,
                                       final int REQUEST_CODE_PHOTO) {
        final String[] items = {"相册选取", "立即拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.str_text_dialog_prompt)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ImageCrop.openAlbum(activity, REQUEST_CODE_ALBUM);
                        }
                        if (which == 1) {
                            // 立即拍摄
                            photoUri = Uri.fromFile(photoFile);
                            // 兼容android 7.0以上
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);
                            }
                            ImageCrop.openCamera(activity, photoUri, REQUEST_CODE_PHOTO);
                        }
                    }
                })
                .setNegativeButton(R.string.str_text_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }
}

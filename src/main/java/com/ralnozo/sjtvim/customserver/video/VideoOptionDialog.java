/*
 * Wraps one AlertDialog, built once in the constructor, and sends the chosen row to the listener;
 * show can be called again and again on that same dialog.
 */
package com.ralnozo.sjtvim.customserver.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralnozo.sjtvim.customserver.VideoOptionListener;

/**
 * In read-once mode the chat's picture button asks what to send: a photo or a recorded video.
 */
public class VideoOptionDialog {

    private AlertDialog dialog;

    public VideoOptionDialog(Context context, final VideoOptionListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{"照片", "视频"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The row index follows the items array order: index 0 is the first entry
                        // and goes to onPickPhoto, and any other index (here only 1) goes to
                        // onRecordVideo.
                        if (which == 0) {
                            listener.onPickPhoto();
                        } else {
                            listener.onRecordVideo();
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

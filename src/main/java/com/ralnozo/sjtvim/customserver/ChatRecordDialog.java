/*
 * Wraps a yes-or-no AlertDialog that is built once in the constructor; show can be called again on
 * the same instance and reuses that dialog.
 */
package com.ralnozo.sjtvim.customserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before all chat records are deleted.
 */
public class ChatRecordDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private AlertDialog dialog;

    /**
     * The listener is called without a null check, so it must not be null; onCancel comes only
     * from the negative button, while back or a touch outside dismisses without calling either
     * method.
     */
    public ChatRecordDialog(Context context, final Listener listener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("确定删除全部聊天记录吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

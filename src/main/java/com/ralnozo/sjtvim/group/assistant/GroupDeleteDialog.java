/*
 * Wraps one AlertDialog built in the constructor. Its delete button calls the listener's
 * onConfirm, and cancel only closes it.
 */
package com.ralnozo.sjtvim.group.assistant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks before a record of the group-send assistant is deleted.
 */
public class GroupDeleteDialog {

    private AlertDialog dialog;

    public GroupDeleteDialog(Context context, final ForwardContact listener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("确定删除这条群发记录吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}

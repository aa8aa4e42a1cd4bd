/*
 * Builds a list dialog of one or two items from the message and routes a tap to the listener.
 */
package com.ralnozo.sjtvim.customserver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralnozo.sdkjar.model.ContentItem;

/**
 * The short menu of a message still sending, locked or burning: recall (one's own sent message)
 * and delete.
 */
public class DeleteMessageDialog {

    private AlertDialog dialog;

    public DeleteMessageDialog(Context context, final DeleteMessageListener listener, ContentItem item) {
        // Example: an enabled message of level 3 gets recall then delete, so item 0 recalls and
        // item 1 deletes; any other message gets only delete, at item 0, which falls to the else
        // branch.
        final boolean canRecall = item.isEnabled() && item.getLevel() == 3;
        String[] labels = canRecall ? new String[]{"撤回", "删除"} : new String[]{"删除"};
        dialog = new AlertDialog.Builder(context)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (canRecall && which == 0) {
                            listener.onRecall();
                        } else {
                            listener.onDelete();
                        }
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

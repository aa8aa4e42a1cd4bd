package com.ralnozo.sjtvim.customserver.forward;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * After a share from another app has been sent: stay in this app, or go back to the app that
 * shared.
 */
public class ForwardDialog {

    public interface ForwardDialogListener {
        void onStayInApp();

        void onLeave();
    }

    private AlertDialog dialog;

    public ForwardDialog(Context context, final ForwardDialogListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setMessage("已发送")
                .setCancelable(false)
                .setPositiveButton("留在本应用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onStayInApp();
                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onLeave();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

/*
 * Shows a full-screen dialog with a title, a message and confirm and cancel listeners, all
 * supplied by the caller. Only the latest dialog is kept in a static field, and dismissDialog
 * closes that one if it is still showing.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

//解绑的对话框
public class UntyingDialog {
    public static AlertDialog dialog;

    public static void showUntyingDialog(Context context, String title,  String msg, View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View diaLayout = inflater.inflate(R.layout.dialog_untying_layout, null);
        RelativeLayout confirmLayout = (RelativeLayout) diaLayout.findViewById(R.id.rl_confirm);
        RelativeLayout cancelLayout = (RelativeLayout) diaLayout.findViewById(R.id.rl_cancel);
        TextView titleText = (TextView) diaLayout.findViewById(R.id.tv_title);
        TextView message = (TextView) diaLayout.findViewById(R.id.tv_message);
        // Title and message are set as given, with no empty check, so an empty string clears the
        // text from the layout.
        titleText.setText(title);
        message.setText(msg);
        // Clicks go to the caller's listeners on the surrounding layouts. Nothing here closes the
        // dialog, so callers use dismissDialog.
        confirmLayout.setOnClickListener(okButtonListener);
        cancelLayout.setOnClickListener(cancelButtonListener);
        dialog = new AlertDialog.Builder(context, R.style.dialogNoBg).create();
        dialog.setView(diaLayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    /**
     * Does nothing when no dialog has been shown or the stored one is already closed.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

/*
 * Shows a full-screen confirmation dialog with confirm and cancel areas, built from a custom
 * layout with listeners the caller supplies. The dialog and both button text views sit in static
 * fields, so only the most recently shown dialog can be dismissed or relabelled. setButtonTexts
 * works only after showConfirmDialog has filled those fields.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.sjtv.util.CommonUtils;

/***
 *两个按钮的对话框
 */
public class ConfirmDialog2 {
    /**
     * Only the last dialog created is kept here, because each call overwrites it. dismissDialog
     * acts on this one alone.
     */
    public static AlertDialog dialog;
    private static TextView confirmButton;
    private static TextView cancelButton;

    public static void showConfirmDialog(Context context, float msgSize, String msgStr, View.OnClickListener okButtonListener, View.OnClickListener cancelButtonListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View diaLayout = inflater.inflate(R.layout.dialog_confirm_layout, null);
        RelativeLayout confirmLayout = (RelativeLayout) diaLayout.findViewById(R.id.rl_confirm);
        RelativeLayout cancelLayout = (RelativeLayout) diaLayout.findViewById(R.id.rl_cancel);
        confirmButton = (TextView) diaLayout.findViewById(R.id.tv_diag_confirm);
        cancelButton = (TextView) diaLayout.findViewById(R.id.tv_diag_cancel);
        TextView msg = (TextView) diaLayout.findViewById(R.id.tv_msg);
        //设置信息对话框的正文字号
        msg.setTextSize(msgSize);
        // When isEmptyString reports the message empty, the text defined in the layout stays in
        // place.
        if (!CommonUtils.isEmptyString(msgStr)) msg.setText(msgStr);
        // The listeners go on the surrounding layouts rather than the text views, so the whole
        // area responds to a tap. Nothing here closes the dialog on a click, so closing is left to
        // the listeners or to dismissDialog.
        confirmLayout.setOnClickListener(okButtonListener);
        cancelLayout.setOnClickListener(cancelButtonListener);
        dialog = new AlertDialog.Builder(context, R.style.dialogNoBg).create();
        dialog.setView(diaLayout);
        // The window size is set after setView and before show, so the dialog window fills the
        // screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * An empty or null string leaves that label as it is, so either button can be relabelled
     * alone. It changes the views from the latest showConfirmDialog call.
     */
    public static void setButtonTexts(String confirmStr, String cancelStr) {
        if (!TextUtils.isEmpty(confirmStr)) {
            confirmButton.setText(confirmStr);
        }
        if (!TextUtils.isEmpty(cancelStr)) {
            cancelButton.setText(cancelStr);
        }
    }
}

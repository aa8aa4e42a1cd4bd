/*
 * Shows a full-screen progress dialog that touching outside it cannot close, and updates its bar
 * and its percentage text. show must run first and with an Activity context. setProgress uses the
 * views show inflates and casts the stored context to Activity.
 */
package com.ralnozo.sjtvim.sjtv.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

//进度条对话框
public class ProgressDialog {
    public AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;
    private Context context;

    public void show(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View diaLayout = inflater.inflate(R.layout.dialog_progressbar_layout, null);
        progressBar = (ProgressBar) diaLayout.findViewById(R.id.progressbar);
        progressText = (TextView) diaLayout.findViewById(R.id.tv_progress);
        dialog = new AlertDialog.Builder(context, R.style.dialogNoBg).create();
        dialog.setView(diaLayout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only dismiss, or another way of closing it, ends the dialog, because touches outside it
        // are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Posts to the UI thread, so worker threads can report progress directly. For example, 42 sets
     * the bar to 42 and the text to "42%".
     */
    public void setProgress(final int progress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("dd", "### prog == " + progress);
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
            }
        });
    }
}

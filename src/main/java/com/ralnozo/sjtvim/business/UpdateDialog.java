/*
 * Shows an update prompt with a message, the latest version and one or two buttons, styled by
 * CustomUpdateDialog. The listeners are read only in onCreate, which runs on the first show, so
 * setLeftClickListener and setRightClickListener take effect only if they are called before that.
 */
package com.ralnozo.sjtvim.business;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

public class UpdateDialog extends Dialog{

    private String content;
    private String leftText;
    private String rightText;
    private String versionText;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Default action for the left button; an exception thrown by dismiss is printed, not passed
     * on.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                UpdateDialog.this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public UpdateDialog(Context context, String msg, String version, String leftMsg, String rightMsg) {
        super(context, R.style.CustomUpdateDialog);
        content = msg;
        leftText = leftMsg;
        rightText = rightMsg;
        versionText = version;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_update_dialog_layout);
        View line = findViewById(R.id.dialog_btn_line);
        EditText contentTxt =  (EditText)findViewById(R.id.dialog_content);
        contentTxt.setText(content);
        Button left = (Button)findViewById(R.id.dialog_left_btn);
		left.setText(leftText);
		// Without its own listener the left button just closes the dialog.
		if (leftClickListener != null) {
			left.setOnClickListener(leftClickListener);
		}
		else {
			left.setOnClickListener(dismissListener);
		}
        Button right = (Button)findViewById(R.id.dialog_right_btn);
        // The right button and its divider appear only when a right listener is set; otherwise
        // both are GONE and rightText is not shown.
        if (rightClickListener != null) {
            line.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(rightClickListener);
            right.setText(rightText);
        }
        else {
            line.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
        TextView tv_version = (TextView) findViewById(R.id.tv_update_dialog_version);
        // The version follows a fixed label, so a null version is shown as "null".
        tv_version.setText("最新版本：" + versionText);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }
}

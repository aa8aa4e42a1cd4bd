/*
 * The constructor stores the texts and the setters store the listeners, but onCreate reads them
 * only when the dialog is first shown. Listeners must therefore be set before show(); setting one
 * later does not change buttons already built. A listener supplied by the caller replaces the
 * default close behaviour, so that listener must dismiss the dialog itself if closing is wanted.
 */
package com.ralnozo.sjtvim.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

/**
 * A message with one or two buttons. The left button closes the dialog unless it is given a
 * listener; the right button shows only when it is given one. Listeners are read when the dialog
 * is first shown.
 */
public class ConfirmDialog extends Dialog {

    private String content;
    private String leftText;
    private String rightText;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    /**
     * Any exception dismiss throws is printed rather than passed on from the click.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ConfirmDialog.this.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public ConfirmDialog(Context context, String msg, String leftMsg, String rightMsg) {
        super(context, R.style.CustomDialog);
        content = msg;
        leftText = leftMsg;
        rightText = rightMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog_layout);
        TextView contentText = (TextView) findViewById(R.id.dialog_content);
        contentText.setText(content);
        Button left = (Button) findViewById(R.id.dialog_left_btn);
        left.setText(leftText);
        if (leftClickListener != null) {
            left.setOnClickListener(leftClickListener);
        } else {
            left.setOnClickListener(dismissListener);
        }
        View line = findViewById(R.id.dialog_btn_line);
        Button right = (Button) findViewById(R.id.dialog_right_btn);
        // Without a right listener the divider and the right button are both hidden, so rightText
        // is never shown; with one, both appear and take the text.
        if (rightClickListener != null) {
            line.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(rightClickListener);
            right.setText(rightText);
        } else {
            line.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect only if called before the dialog is first shown, since onCreate reads it once.
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        leftClickListener = listener;
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }
}

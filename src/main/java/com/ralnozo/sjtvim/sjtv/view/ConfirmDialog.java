package com.ralnozo.sjtvim.sjtv.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;

/**
 * A question with cancel and confirm. Cancel closes the dialog; confirm calls onConfirm(), which a
 * caller overrides (and closes the dialog itself). Uses the layout of ConfirmDialog2.
 */
public class ConfirmDialog extends Dialog {

    private final String message;

    public ConfirmDialog(Context context, String message) {
        super(context, R.style.dialogNoBg);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_layout);
        ((TextView) findViewById(R.id.tv_msg)).setText(message);
        findViewById(R.id.rl_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void onConfirm() {
    }
}

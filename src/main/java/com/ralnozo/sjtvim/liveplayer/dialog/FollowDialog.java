/*
 * A dialog in the ExitLiveDialog style that reuses the shared confirm layout to show the unfollow
 * message. Cancel only closes it. Confirm closes it first and then calls the listener's exit, so
 * the listener's work starts after the dialog is gone.
 */
package com.ralnozo.sjtvim.liveplayer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnozo.sjtvim.R;
import com.ralnozo.sjtvim.openlive.interfaces.ExitLiveDiagListener;

/**
 * Asks the viewer whether to stop following the anchor. Confirm calls the listener's exit().
 */
public class FollowDialog extends Dialog {

    private ExitLiveDiagListener listener;

    public FollowDialog(Context context, ExitLiveDiagListener listener) {
        // The listener must not be null, because confirm calls it without a check.
        super(context, R.style.ExitLiveDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_layout);
        ((TextView) findViewById(R.id.tv_msg)).setText(R.string.media_unfollow_msg);
        findViewById(R.id.rl_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.rl_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before exit, so the listener never runs with this dialog still
                // showing.
                dismiss();
                listener.exit();
            }
        });
    }
}

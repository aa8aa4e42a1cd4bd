// Stand-in for zloading's ZLoadingDialog (com.zyao89.view.zloading): a modal dialog with a
// spinning loading circle in the loading colour, on a panel of the dialog background colour.
// show() makes and shows the dialog, dismiss() takes it away.
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class ZLoadingDialog {
    private final Context context;
    private int loadingColor = Color.BLACK;
    private int dialogBackgroundColor = Color.WHITE;
    private Dialog dialog;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * The type is ignored in this stub, so the dialog always shows one indeterminate ProgressBar
     * circle, whereas in zloading the Z_TYPE given picks which loading animation is drawn.
     */
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        loadingColor = color;
        return this;
    }

    public ZLoadingDialog setDialogBackgroundColor(int color) {
        dialogBackgroundColor = color;
        return this;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);

            FrameLayout panel = new FrameLayout(context);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            panel.setPadding(pad, pad, pad, pad);
            panel.setBackgroundColor(dialogBackgroundColor);
            // SINGLE_CIRCLE, the only type: an indeterminate circle.
            ProgressBar circle = new ProgressBar(context);
            circle.setIndeterminate(true);
            circle.setIndeterminateTintList(ColorStateList.valueOf(loadingColor));
            panel.addView(circle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            dialog.setContentView(panel);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

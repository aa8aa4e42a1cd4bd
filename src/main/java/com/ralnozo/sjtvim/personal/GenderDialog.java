/*
 * Shows a single-choice dialog for the gender and passes the picked value to the listener,
 * dismissing on the first tap.
 */
package com.ralnozo.sjtvim.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Picks the gender (1 male, 0 female), the current one checked; a pick goes to the listener.
 */
public class GenderDialog {

    private AlertDialog dialog;

    public GenderDialog(Context context, int gender, final GenderSelectListener listener) {
        final int[] values = {1, 0};
        // Maps the stored value to a row: 1 checks row 0, 0 checks row 1, and any other value, say
        // 2, checks none (-1).
        int checked = gender == 1 ? 0 : gender == 0 ? 1 : -1;
        dialog = new AlertDialog.Builder(context)
                .setTitle("性别")
                .setSingleChoiceItems(new String[]{"男", "女"}, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        // values turns the tapped row back into the stored value.
                        listener.onGenderSelected(values[which]);
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

package com.ralnozo.sjtvim.customserver.photo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The long-press sheet of a picture or video in the gallery: save it to the phone.
 */
public class PhotoActionDialog {

    public interface ActionListener {
        void onSave();
    }

    private AlertDialog dialog;

    public PhotoActionDialog(Context context, final ActionListener listener) {
        dialog = new AlertDialog.Builder(context)
                .setItems(new String[]{"保存到手机"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onSave();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }
}

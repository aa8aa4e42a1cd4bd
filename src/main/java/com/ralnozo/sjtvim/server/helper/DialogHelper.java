/*
 * Shows a ConfirmDialog built from msg, the text 关闭 and an empty string; any Throwable from
 * building or showing it is printed, not thrown.
 */
package com.ralnozo.sjtvim.server.helper;

import android.content.Context;

import com.ralnozo.sjtvim.util.ConfirmDialog;

public class DialogHelper {
	public static void showCloseDialog(Context ctx, String msg) {
		try {
			ConfirmDialog dialog = new ConfirmDialog(ctx, msg, "关闭", "");
			dialog.show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows the share_land_dialog layout with four icons: WeChat friend, WeChat moments, QQ friend and
 * QQ zone. Each click passes the stored share text to the ShareCallback and dismisses the dialog.
 * Unlike ShareDialogHelper, it neither checks for installed apps nor reports shares.
 */
package com.ralnozo.sjtvim.sjtv.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ralnozo.sjtvim.R;

/**
 * 分享对话框
 */

public class ShareLandDialog extends Dialog {

	private ShareDialogHelper.ShareCallback callback;
	private String shareContent;

	public ShareLandDialog(Context context, String shareContent, ShareDialogHelper.ShareCallback callback) {
		super(context, R.style.ExitLiveDialog);
		this.shareContent = shareContent;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_land_dialog);
		initViews();
	}

	/**
	 * Views are looked up after setContentView in onCreate. Each handler calls back before
	 * dismiss(), so the callback runs while the dialog is still showing.
	 */
	private void initViews() {
		findViewById(R.id.iv_share_land_wx_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.sharedToWXFriend(shareContent);
				dismiss();
			}
		});

		findViewById(R.id.iv_share_land_wx_zone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.sharedToWXFriendCircle(shareContent);
				dismiss();
			}
		});

		findViewById(R.id.iv_share_land_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.sharedToQQFriend(shareContent);
				dismiss();
			}
		});

		findViewById(R.id.iv_share_land_qq_zone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callback.sharedToQQZone(shareContent);
				dismiss();
			}
		});
	}
}

/*
 * Takes the user profile from OtherUtil, stores the video count and item id in preferences and
 * DeviceInfo, then makes the profile the current account and saves it.
 */
package com.ralnozo.sjtvim;

import com.ralnozo.sdk.AccountManager;
import com.ralnozo.sdk.utils.OtherUtil;
import com.ralnozo.sdkjar.chat.PrefsStore;
import com.ralnozo.sdkjar.model.UserInfo;
import com.ralnozo.sjtvim.business.DeviceInfo;

class UserInfoCallback implements OtherUtil.ResultCallback {
	/**
	 * Neither field is set by this class; both must be assigned before onResult runs.
	 */
	MainActivity activity;
	PrefsStore prefs;

	@Override
	public void onResult(UserInfo userinfo) {
		// The app video count is stored under "vCount" and also kept in DeviceInfo.appVideoCount.
		prefs.putInt("vCount", userinfo.getAppVideoCount());
		DeviceInfo.entId = userinfo.getAppItemId();
		DeviceInfo.appVideoCount = userinfo.getAppVideoCount();

		AccountManager.setCurrentUser(userinfo);
		AccountManager.saveAccount(activity.getApplicationContext());
	}
}

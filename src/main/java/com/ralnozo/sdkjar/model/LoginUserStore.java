/*
 * Persists the logged-in user in the "loginUser" SharedPreferences file and reads it back into one
 * shared UserInfo. saveUser writes each field under a fixed key, and loadUser must use the same
 * keys for a round trip to work.
 */
package com.ralnozo.sdkjar.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 本地保持当前用户信息
 */
public class LoginUserStore {
	/**
	 * One instance shared by every loadUser call; callers holding it see later loads change it in
	 * place.
	 */
	private static UserInfo userInfo = new UserInfo();

	public static UserInfo loadUser(Context context) {
		String curid = "", curName = "", curPhone = "", remark = "", accessToken = "", sockettoken = "", companyid = "";
		boolean identityAdmin = false;
		String headimg = "", signatures = "", vcurl = "";
		// These defaults (9 and 0) apply when a key was never saved.
		int appvideocount = 9, sex = 0;
		try {
			SharedPreferences user = context.getSharedPreferences("loginUser",
					(Context.MODE_PRIVATE));
			curid = user.getString("ID", "");
			curName = user.getString("nickName", "");
			remark = user.getString("remark", "");
			headimg = user.getString("headImg", "");
			signatures = user.getString("signature", "");
			curPhone = user.getString("loginName", "");
			accessToken = user.getString("Token", "");// 登录返回taken
			sockettoken = user.getString("socketToken", "");// sockettoken
			companyid = user.getString("companyId", "");// companyid
			appvideocount = user.getInt("vCount", 9);
			identityAdmin = user.getBoolean("identityAdmin", false);
			sex = user.getInt("gender", 0);
			vcurl = user.getString("videoUrl", "");
			// With no stored ID, nothing is copied, so the shared instance keeps whatever an
			// earlier load set.
			if (!TextUtils.isEmpty(curid)) {
				userInfo.setGender(sex);
				userInfo.setHeadImgUrl(headimg);
				userInfo.setUserId(curid);
				userInfo.setNickName(curName);
				userInfo.setRemark(remark);
				userInfo.setSignature(signatures);
				userInfo.setAccount(curPhone);
				userInfo.setAccessToken(accessToken);
				userInfo.setSessionToken(sockettoken);
				userInfo.setIdentityAdmin(identityAdmin);
				userInfo.setAppItemId(companyid);
				userInfo.setAppVideoCount(appvideocount);
				userInfo.setRoomUrl(vcurl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * The parameter shadows the static field, so saving does not update the cached instance; the
	 * next loadUser rereads the stored values.
	 */
	public static void saveUser(Context context, UserInfo userInfo) {
		try {
			SharedPreferences.Editor edit = context.getSharedPreferences(
					"loginUser", (Context.MODE_PRIVATE)).edit();
			edit.putInt("gender", userInfo.getGender());
			edit.putString("ID", userInfo.getUserId());
			edit.putString("nickName", userInfo.getNickName());
			edit.putString("remark", userInfo.getRemark());
			edit.putString("headImg", userInfo.getHeadImgUrl());
			edit.putString("signature", userInfo.getSignature());
			edit.putString("loginName", userInfo.getAccount());
			edit.putString("Token", userInfo.getAccessToken());
			edit.putString("socketToken", userInfo.getSessionToken());
			edit.putInt("vCount", userInfo.getAppVideoCount());
			edit.putString("companyId", userInfo.getAppItemId());
			edit.putBoolean("identityAdmin", userInfo.isIdentityAdmin());
			edit.putString("videoUrl", userInfo.getRoomUrl());
			// commit writes synchronously and blocks the calling thread until the file is written;
			// a failure is only printed.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Stores the push socket settings in the "socket" SharedPreferences file and rebuilds a PushConfig
 * from them. The save and load methods share a fixed set of keys, so a key must change in both
 * together.
 */
package com.ralnozo.sdkjar.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralnozo.sdkjar.push.model.PushConfig;

/**
 * 本地存储PushConfig
 */
public class SocketConfigStore {
	public static PushConfig loadSocketConfig(Context context) {
		// A new, unfilled PushConfig is returned each call if nothing usable was stored.
		PushConfig config = new PushConfig();
		int port = 0;
		String host = "", companyid = "", curid = "", token = "";
		String socketUrl = "";
		String sessionToken = "";
		boolean needParse = false;
		try {
			SharedPreferences user = context.getSharedPreferences("socket",
					(Context.MODE_PRIVATE));
			// The port is kept under the key "post", matching saveSocketConfig.
			port = user.getInt("post", 0);
			host = user.getString("host", "");
			companyid = user.getString("companyId", "");// companyid
			curid = user.getString("id", "");
			token = user.getString("token", "");// 登录返回taken
			socketUrl = user.getString("url", "");
			// The session token is kept under the key "loginUrl", which must match
			// saveSocketConfig.
			sessionToken = user.getString("loginUrl", "");
			needParse = user.getBoolean("needParse", false);
			// Values are applied only when an id was saved; otherwise the config stays empty.
			if (!TextUtils.isEmpty(curid)) {
				config.setPort(port);
				config.setHost(host);
				config.setId(curid);
				config.setToken(token);
				config.setCompanyId(companyid);
				config.setUrl(socketUrl);
				config.setSessionToken(sessionToken);
				config.setNeedParse(needParse);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return config;
	}

	public static void saveSocketConfig(Context context, PushConfig config) {
		try {
			SharedPreferences.Editor edit = context.getSharedPreferences(
					"socket", (Context.MODE_PRIVATE)).edit();
			edit.putInt("post", config.getPort());
			edit.putString("host", config.getHost());
			edit.putString("companyId", config.getCompanyId());
			edit.putString("id", config.getId());
			edit.putString("token", config.getToken());
			edit.putString("url", config.getUrl());
			edit.putString("loginUrl", config.getSessionToken());
			edit.putBoolean("needParse", config.isNeedParse());
			// A write failure is only printed, so callers get no signal that the settings were not
			// stored.
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

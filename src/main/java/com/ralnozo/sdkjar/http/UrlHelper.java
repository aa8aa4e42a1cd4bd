package com.ralnozo.sdkjar.http;

import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.sdkjar.push.PushService;

/**
 * 请求短链接的辅助类
 */
public class UrlHelper {
	/**
	 * 正常获取短链接
	 */
	public static String fetch(String url) {
		return HttpUtil.fetch(url);
	}

	/**
	 * 带entid和scate参数拼接的方式获取短链接
	 */
	public static String fetchSigned(String url) {
		// The "?" or "&" choice depends only on the relative url, not on the apiBaseUrl base.
		String sendurl = PushService.apiBaseUrl + url + buildQuery(url);
		String result = HttpUtil.fetch(sendurl);
		Log.e("-----sendurl----", sendurl);
		return result;
	}

	/**
	 * Returns "" for empty input. "/a" gives "?entid=<companyId>&scate=phone", and "/a?x=1" gives
	 * "&entid=...". Values are appended without URL encoding.
	 */
	public static String buildQuery(String url) {
		if (TextUtils.isEmpty(url))
			return "";
		StringBuffer builder = new StringBuffer("");
		try {
			builder.append(url.contains("?") ? "&" : "?");
			builder.append("entid=");
			builder.append(PushService.companyId);
			builder.append("&");
			builder.append("scate=");
			builder.append("phone");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return builder.toString();
	}
}

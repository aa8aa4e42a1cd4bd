/*
 * Builds the IM endpoints on PushService.apiBaseUrl and hands them to HttpUtil. Uploads go to one
 * FileUpload path; parseResult turns the JSON reply into the file's URL, or "" on failure. Message
 * sends assemble a fixed form of fields, including the company id from PushService.companyId, a
 * "phone" scate, a local server date and an appid-plus-timestamp signature. The form is then
 * posted under im-sdk/talk. All methods are blocking and return "" rather than throwing.
 */
package com.ralnozo.sdkjar.http;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.ralnozo.sdkjar.push.PushService;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sjtvim.business.NameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 用于调用im相关的api，包括聊天图片视频等<br/>
 * 
 */
public class ImApi {

	/**
	 * Posts a signed multipart upload and returns the "result" field of a successful reply, or "".
	 */
	public static String uploadPicture(String filePath) {
		String sendUrl = PushService.apiBaseUrl
				+ "/im-sdk/Home/FileUpload";

		Log.e("---sendPicture---", sendUrl);
		String result = HttpUtil.uploadFile(sendUrl, filePath);
		return parseResult(result);
	}

	/**
	 * As uploadPicture, reporting the file part's progress to listener: returns the file's URL, or
	 * "" on failure.
	 */
	public static String uploadFile(String filePath, ProgressListener listener) {
		String sendUrl = PushService.apiBaseUrl
				+ "/im-sdk/Home/FileUpload";
		return parseResult(HttpUtil.uploadFileWithProgress(sendUrl, filePath, listener));
	}

	/**
	 * path is appended to apiBaseUrl exactly as given, with no separator added.
	 */
	public static String uploadFileToPath(String path, String filePath) {
		// Unlike the other uploads, the raw response body is returned unparsed.
		return HttpUtil.uploadFileBody(PushService.apiBaseUrl + path, filePath);
	}

	/**
	 * 私聊发送消息
	 * 
	 * @param type
	 *            消息的类型
	 * @param userid
	 *            发送者id
	 * @param fridendid
	 *            对方id
	 * @param strtext
	 *            消息内容
	 * @param length
	 *            消息长度
	 * @param appid
	 *            应用id，同时用于生成签名
	 * @param isqqh
	 *            isqqh标识
	 * @return 服务器返回的结果
	 */
	public static String sendPrivateMessage(String type, String userid,
			String fridendid, String strtext, String length, String appid,
			int isqqh) {
		// Delegates with yt set to "".
		return ImApi.sendPrivateMessageFull(type, userid, fridendid, strtext,
				length, "", appid, isqqh);
	}

	/**
	 * 发送群组消息
	 * 
	 * @param type
	 *            消息的类型
	 * @param userid
	 *            发送者id
	 * @param groupid
	 *            群组的id
	 * @param strtext
	 *            消息内容
	 * @param length
	 *            消息长度
	 * @param atusers
	 *            被@的成员
	 * @param appid
	 *            应用id，同时用于生成签名
	 * @return 服务器返回的结果
	 */
	public static String sendGroupMessage(String type, String userid,
			String groupid, String strtext, String length, String atusers,
			String appid) {
		// Delegates with yt set to "".
		return ImApi.sendGroupMessageWithAt(type, userid, groupid, strtext,
				length, "", atusers, appid);
	}

	/** 私聊发送消息，带yt参数和isqqh标识的发送接口 */
	@SuppressLint("SimpleDateFormat")
	public static String sendPrivateMessageFull(String type, String userid,
			String fridendid, String strtext, String length,
			String yt, String appid, int isqqh) {
		long currentTimeMillis = System.currentTimeMillis();
		// The same millisecond value is hashed here and sent as "timestamp" below, so the server
		// can recompute the sign.
		String sign = HashUtil.hash(appid + currentTimeMillis);
		String result = "";
		try {
			String serverdate = "";
			try {
				// Formatted in the device's default time zone; serverdate stays "" if formatting
				// throws, and the message is still sent.
				serverdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The private form carries friendid and isqqh; the group form below carries groupid,
			// atUsers and an empty remark instead.
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new NameValuePair("userid", userid));
			paramList.add(new NameValuePair("friendid", fridendid));
			paramList.add(new NameValuePair("type", type));
			paramList.add(new NameValuePair("strtext", strtext));
			paramList.add(new NameValuePair("length", length));
			paramList.add(new NameValuePair("serverdate", serverdate));
			paramList.add(new NameValuePair("yt", yt));
			paramList.add(new NameValuePair("entid", PushService.companyId));
			paramList.add(new NameValuePair("scate", "phone"));
			paramList.add(new NameValuePair("filename", ""));
			paramList.add(new NameValuePair("isqqh", isqqh + ""));
			paramList.add(new NameValuePair("appid", appid));
			paramList.add(new NameValuePair("timestamp", "" + currentTimeMillis));
			paramList.add(new NameValuePair("sign", sign));
			result = postFormToApi("im-sdk/talk/talkmessage",
					paramList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 发送群组消息，带yt参数和被@成员的发送接口
	 */
	@SuppressLint("SimpleDateFormat")
	public static String sendGroupMessageWithAt(String type, String userid,
			String groupid, String strtext, String length, String yt,
			String atusers, String appid) {
		long currentTimeMillis = System.currentTimeMillis();
		String sign = HashUtil.hash(appid + currentTimeMillis);
		String result = "";
		try {
			String serverdate = "";
			try {
				serverdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date());
			} catch (Exception e) {
				e.printStackTrace();
			}
			List<NameValuePair> paramList = new ArrayList<NameValuePair>();
			paramList.add(new NameValuePair("userid", userid));
			paramList.add(new NameValuePair("groupid", groupid));
			paramList.add(new NameValuePair("type", type));
			paramList.add(new NameValuePair("strtext", strtext));
			paramList.add(new NameValuePair("length", length));
			paramList.add(new NameValuePair("serverdate", serverdate));
			paramList.add(new NameValuePair("yt", yt));
			paramList.add(new NameValuePair("entid", PushService.companyId));
			paramList.add(new NameValuePair("scate", "phone"));
			// atusers is passed through in whatever format the caller built.
			paramList.add(new NameValuePair("atUsers", atusers));
			paramList.add(new NameValuePair("filename", ""));
			paramList.add(new NameValuePair("remark", ""));
			paramList.add(new NameValuePair("appid", appid));
			paramList.add(new NameValuePair("timestamp", "" + currentTimeMillis));
			paramList.add(new NameValuePair("sign", sign));
			result = postFormToApi("im-sdk/talk/talkgroupmessage",
					paramList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 向外提供的表单post请求，自动加上传api的根地址 */
	public static String postFormToApi(String subPath,
			List<NameValuePair> nameValuePairs) {
		// Prefixes apiBaseUrl to subPath with no separator added. postApiForm behaves the same
		// way.
		return HttpUtil
				.postForm(PushService.apiBaseUrl + subPath, nameValuePairs);
	}

	/**
	 * Expects a body such as {"code":{"result_code":"0000"},"result":"..."} and returns result.
	 * Any other code, an empty body or malformed JSON returns "".
	 */
	private static String parseResult(String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject object = new JSONObject(result);
				String resultCode = object.getJSONObject("code").getString(
						"result_code");
				if (TextUtils.equals(resultCode, "0000")) {
					Log.e("---parseUrl---", result);
					return object.getString("result");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * The url is posted as given, without the apiBaseUrl prefix.
	 */
	public static String postForm(String url, List<NameValuePair> nameValuePairs) {
		return HttpUtil.postForm(url, nameValuePairs);
	}

	public static String postApiForm(String subPath,
			List<NameValuePair> nameValuePairs) {
		return HttpUtil
				.postForm(PushService.apiBaseUrl + subPath, nameValuePairs);
	}
}

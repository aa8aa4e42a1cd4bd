/*
 * Sends every HTTP request of the SDK through one shared OkHttp client. Public helpers build a
 * GET, a signed multipart upload, a raw file body or a url-encoded form, and all of them end in
 * execute. Each url is passed through HttpHelper.serverUrl before it is requested. Every path
 * returns the response body as a string, or "" when the call fails or the status is not
 * successful, so callers check for "" rather than catching exceptions.
 */
package com.ralnozo.sdkjar.http;

import android.util.Log;

import com.ralnozo.sdkjar.SdkManager;
import com.ralnozo.sdkjar.model.AppConfig;
import com.ralnozo.sdkjar.chat.HashUtil;
import com.ralnozo.sjtvim.business.NameValuePair;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 内部使用okhttp作为请求的实现引擎
 *
 */
public class HttpUtil {
	/**
	 * Created on first use by getClient and then reused by every request.
	 */
	private static OkHttpClient client;

	public static String fetch(String url) {
		// A null body makes execute send a GET, so fetch is a GET even though it goes through
		// postBody.
		return postBody(url, (RequestBody) null);
	}

	public static String uploadFile(String sendUrl, String filePath) {
		return uploadFileWithProgress(sendUrl, filePath, null);
	}

	// 带返回进度的
	public static String uploadFileWithProgress(String sendUrl,
			String filePath, final ProgressListener listener) {

		// These logs print the url, file path and appid at error level on every upload.
		Log.e("---sendProFile url---", sendUrl);
		Log.e("---sendProFile furl---", filePath);
		Log.e("---sendProFile auth---",
				AppConfig.getAppId(SdkManager.appContext));
		long timestamp = System.currentTimeMillis();
		Log.e("---sendProFile temp---", timestamp + "");
		// The signature is HashUtil.hash of the appid followed by the same millisecond timestamp
		// that is sent in the "timestamp" part, so the two must come from one reading of the
		// clock.
		String sign = HashUtil.hash(AppConfig
				.getAppId(SdkManager.appContext) + timestamp);
		Log.e("---sendProFile sign---", sign);
		File multiFile = new File(filePath);
		String name = "";
		try {
			// The file name is URL-encoded as UTF-8 and sent in two parts; the decode below only
			// feeds the log. If encoding fails, name stays "".
			name = URLEncoder.encode(multiFile.getName(), "UTF-8");
			Log.e("---sendProFile name---", name);
			String dname = URLDecoder.decode(name, "UTF-8");
			Log.e("---sendProFile dname---", dname);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// With a listener, the file part reports its progress as it is written; the form is the same.
		RequestBody filePart = listener == null ? RequestBody.create(MediaType.parse("file/*"), multiFile)
				: createProgressBody(MediaType.parse("file/*"), multiFile, listener);
		// The text parts appid, timestamp and sign, plus the encoded name, travel alongside the
		// file part in one multipart form body.
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("appid", AppConfig.getAppId(SdkManager.appContext))
				.addFormDataPart("timestamp", timestamp + "")
				.addFormDataPart("sign", sign)
				.addFormDataPart("bbb", name)
				.addFormDataPart("aaa", name, filePart).build();
		return postBody(sendUrl, requestBody);
	}

	public static String postForm(String url, List<NameValuePair> params) {
		long startTime = System.currentTimeMillis();
		FormBody.Builder builder = new FormBody.Builder();

		String res = "";
		try {
			for (int i = 0; i < params.size(); i++) {
				builder.add(params.get(i).getName(), params.get(i).getValue());
			}
			// Each pair is added in list order; an exception while building or sending is
			// swallowed and res stays "".
			res = execute(url, builder.build(), false);
		} catch (Exception e) {
			e.getMessage();
		}
		// Logged even on failure, with the elapsed milliseconds and an empty result.
		RequestLogger.logRequest(url, params, System.currentTimeMillis() - startTime, res);
		return res;
	}

	private static String postBody(String url, RequestBody body) {
		return execute(url, body, true);
	}

	/**
	 * Runs synchronously on the calling thread, so on Android it must be called off the main
	 * thread. It returns "" on a non-2xx status, a missing body or any exception.
	 */
	private static String execute(String url, RequestBody body, boolean isPrint) {
		String reponse = "";
		try {
			Request.Builder requestBuilder = new Request.Builder().url(com.ralnozo.sjtvim.business.HttpHelper.serverUrl(url));
			if (body != null)
				requestBuilder = requestBuilder.post(body);
			Request request = requestBuilder.build();
			Response response = getClient().newCall(request).execute();
			try {
				if (response.isSuccessful() && response.body() != null) {
					reponse = response.body().string();
				}
			} finally {
				// Closing in finally releases the connection even when reading the body throws.
				response.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("---exception request---",e.getMessage());
		}
		return reponse;
	}

	private static OkHttpClient getClient() {
		if (client == null) {
			// Connect and read timeouts are 15 seconds each.
			client = new OkHttpClient.Builder()
					.connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
					.readTimeout(15 * 1000, TimeUnit.MILLISECONDS).build();
		}
		return client;
	}

	private static RequestBody createProgressBody(final MediaType mediaType,
			final File file, final ProgressListener listener) {
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return mediaType;
			}

			@Override
			public long contentLength() {
				return file.length();
			}

			@Override
			public void writeTo(BufferedSink sink) {
				Source source = null;
				try {
					source = Okio.source(file);
					Buffer buf = new Buffer();
					// Percent is computed from bytes written so far. For a 5000-byte file read in
					// chunks of up to 2048, the first chunk leaves remaining at 2952, giving
					// (5000-2952)*100/5000 = 40. The next gives 81, and the last chunk of 904
					// gives 100; integer division truncates.
					Long remaining = contentLength();
					for (long readCount; (readCount = source.read(buf, 2048)) != -1;) {
						sink.write(buf, readCount);
						long percent = (contentLength() - (remaining -= readCount))
								* 100 / contentLength();
						// The listener is called once per chunk on the thread that writes the
						// body, with the file's absolute path.
						listener.onProgress(percent, file.getAbsolutePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (source != null) {
						try {
							source.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

	}

	/**
	 * Sends the file as the whole request body, with no multipart wrapper, signature or name.
	 */
	public static String uploadFileBody(String sendUrl, String filePath) {
		File file = new File(filePath);
		return postBody(
				sendUrl,
				RequestBody.create(MediaType.parse("file/*"), file));
	}
}

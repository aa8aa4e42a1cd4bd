package com.ralnozo.sdkjar.http;

import android.os.AsyncTask;

import com.ralnozo.sjtvim.business.NameValuePair;

import java.util.List;

/**
 * 自带短链的请求任务
 */
public class GenericRequestTask extends AsyncTask<Object, Void, String> {
	private ResultCallback callback;
	public GenericRequestTask(ResultCallback callback) {
		this.callback = callback;
	}
	/**
	 * With two arguments (subPath, List<NameValuePair>) a form is posted under apiBaseUrl. With
	 * any other count, the first argument is fetched with entid and scate appended.
	 */
	protected String doRequest(Object... params) {
		String url = "";
		List<NameValuePair> nameValuePairs;
		if (params.length == 2) {
			if (params[1] != null && params[1] != "") {
				url = params[0].toString();
				nameValuePairs = (List<NameValuePair>) params[1];
				return ImApi.postFormToApi(url,nameValuePairs);
			}
		} else {
			if (params[0] != null && params[0] != "") {
				url = params[0].toString();
				return UrlHelper.fetchSigned(url);
			}
		}
		return "";
	}
	/**
	 * Runs on the main thread. The callback receives "" when no request was made or the request
	 * failed.
	 */
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			cancel(true);
		}
		callback.setRequestResult(result);
	}
	@Override
	protected String doInBackground(Object... params) {
		return doRequest(params);
	}
	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}

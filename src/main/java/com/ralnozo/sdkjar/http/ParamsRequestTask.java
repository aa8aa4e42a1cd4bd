/*
 * Runs one blocking form post on a background thread and hands the response string to a
 * ResultCallback on the main thread. execute must be given (url, List<NameValuePair>); the
 * callback then receives the server's body, or "".
 */
package com.ralnozo.sdkjar.http;

import android.os.AsyncTask;

import com.ralnozo.sjtvim.business.NameValuePair;

import java.util.List;

// 携带键值对参数的post请求
public class ParamsRequestTask extends AsyncTask<Object, Void, String> {
	private ResultCallback callback;
	public ParamsRequestTask(ResultCallback callback) {
		this.callback = callback;
	}
	/**
	 * Expects exactly (url, List<NameValuePair>); any other shape returns "" and sends nothing.
	 * The url is posted as is, without the apiBaseUrl prefix.
	 */
	protected String doRequest(Object... params) {
		String url = "";
		List<NameValuePair> nameValuePairs;
		if (params.length == 2 && params[1] != null && params[1] != "") {
			url = params[0].toString();
			nameValuePairs = (List<NameValuePair>) params[1];
			return ImApi.postForm(url,nameValuePairs);
		}
		return "";
	}
	protected void deliverResult(String result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			cancel(true);
		}
		// The callback receives "" when the params were malformed or the request failed, so it
		// cannot tell those cases apart.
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

/*
 * Fetches a single url with a GET on a background thread and passes the body to the callback on
 * the main thread.
 */
package com.ralnozo.sdkjar.http;

import android.os.AsyncTask;

/**
 * 纯返回短连接的异步请求服务
 */
public class UrlFetchTask extends AsyncTask<String, Void, String> {
	private ResultCallback callback;

	public UrlFetchTask(ResultCallback callback) {
		this.callback = callback;
	}

	protected String doFetch(String... params) {
		// Only the first argument is used. The url is not prefixed or given entid and scate here.
		return UrlHelper.fetch(params[0]);
	}

	protected void deliverResult(String result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			cancel(true);
		}
		callback.setRequestResult(result);
	}

	@Override
	protected String doInBackground(String... params) {
		return doFetch(params);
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

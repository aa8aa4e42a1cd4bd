/*
 * Fetches a URL through UrlBuilder.getRaw on a background thread and passes the text to a
 * ResultCallback on the main thread.
 */
package com.ralnozo.sjtvim.business;

import android.os.AsyncTask;

import com.ralnozo.sdkjar.http.ResultCallback;

public class UrlRequestTask extends AsyncTask<String, Integer, String> {

	private ResultCallback callback;

	public UrlRequestTask(ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		return doRequest(params);
	}

	protected String doRequest(String... params) {
		// Only the first argument is used, and execute must be given at least one.
		return UrlBuilder.getRaw(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		onResult(result);
	}

	protected void onResult(String result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			cancel(true);
		}
		callback.setRequestResult(result);
	}
}

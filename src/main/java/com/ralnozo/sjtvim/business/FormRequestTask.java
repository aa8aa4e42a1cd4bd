/*
 * Runs a form POST on a background thread and hands the response string to a ResultCallback on the
 * main thread.
 */
package com.ralnozo.sjtvim.business;

import android.os.AsyncTask;

import com.ralnozo.sdkjar.http.ResultCallback;

import java.util.List;

public class FormRequestTask extends AsyncTask<Object, Integer, String> {

    private ResultCallback callback;

    public FormRequestTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        return doRequest(params);
    }

    /**
     * Call execute with a URL and a List of NameValuePair: toString gives the URL and the list is
     * cast unchecked; fewer than two arguments yield "".
     */
    protected String doRequest(Object... params) {
        if (params.length > 1) {
            return ApiClient.postApi(params[0].toString(), (List<NameValuePair>) params[1]);
        }
        else {
            return "";
        }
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
        // callback must be non-null; it also receives an empty result.
        callback.setRequestResult(result);
    }
}

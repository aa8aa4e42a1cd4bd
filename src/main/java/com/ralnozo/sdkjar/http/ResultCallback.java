/*
 * Receives a request's response body, or "" when it failed.
 */
package com.ralnozo.sdkjar.http;

/**
 * 网络请求结果的回调
 */
public interface ResultCallback {
	void setRequestResult(String result);
}

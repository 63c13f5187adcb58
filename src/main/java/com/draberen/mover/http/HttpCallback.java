package com.draberen.mover.http;

import java.util.HashMap;

/**
 * Outcome of one request made through CommonHttpUtils. The utility calls onStart, onProgress,
 * onSuccess on a 2xx and onFailure otherwise; the other methods are the names implementations
 * override, reached through these defaults.
 */
public interface HttpCallback {

	default void onStart(String url) throws Exception {
	}

	default void onSuccess(String response, HashMap<String, String> headers) throws Exception {
		onEnd(response, headers);
	}

	default void onEnd(String response, HashMap<String, String> headers) throws Exception {
		onResponse(response, headers);
	}

	default void onResponse(String response, HashMap<String, String> headers) throws Exception {
		onSuccess(response);
	}

	default void onSuccess(String response) {
	}

	default void onResponse(String response) {
	}

	default void onFailure(int code, String response) throws Exception {
		onError(code, response);
	}

	void onError(int code, String response) throws Exception;

	default void onProgress(long current, long total) {
	}
}
